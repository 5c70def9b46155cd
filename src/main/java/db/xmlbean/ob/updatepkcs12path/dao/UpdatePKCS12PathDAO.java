/*
 * Stores per-user PKCS12 update paths as rows in an XML file, each with a numeric row id, a user
 * id, a path and an active flag. The constructor parses the file and builds the in-memory lists.
 * After each save, Xcreate and Xdelete call fillList, which rereads the file and replaces both the
 * document and the lists. Deletion is soft: the row's state turns false, so it drops out of the
 * listed objects but stays in typelist and in the file. New row ids come from getMaxId, which
 * scans only the listed active rows.
 */
package db.xmlbean.ob.updatepkcs12path.dao;

import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanDAO;
import db.xmlbean.ob.updatepkcs12path.model.UpdatePKCS12Path;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.example.ldappki.UpdateCertUriDocument;
import org.example.ldappki.UpdatePKCS12PathType;

public class UpdatePKCS12PathDAO extends XMLBeanDAO 
{
	private UpdateCertUriDocument doc;
	private List<UpdatePKCS12PathType> typelist = null;
	/**
	 * Row id held as a string. getMaxId resets and updates it on every call, and after a save
	 * Xcreate leaves it at one past the highest active id.
	 */
	private String MaxrowId;
	
	private String getMaxrowId(){ return MaxrowId;}
	private void setMaxrowId(String maxrowId){ MaxrowId = maxrowId;}	
	
	public UpdatePKCS12PathDAO()
	{
		try 
		{
			if( this.getXmlFile().exists() )
			{
				setDoc(UpdateCertUriDocument.Factory.parse(getXmlFile()));
				setList(fillList());
			}
			else
			{
				setDoc(UpdateCertUriDocument.Factory.newInstance());
				setFileExist(false);
			}
		} catch (Exception e) 
		{
			setDoc(UpdateCertUriDocument.Factory.newInstance());//文件无法解析时按文件不存在处理
			setFileExist(false);
			e.printStackTrace();
		}
	}

	public boolean Xcreate(IXMLBeanObject obj) 
	{
		UpdatePKCS12PathType updatePKCS12PathType;
		boolean result = false;
		
		if( isFileExist() )
		{
			updatePKCS12PathType = this.getDoc().getUpdateCertUri().addNewUpdateCertUris();
		}
		else
		{
			updatePKCS12PathType = this.getDoc().addNewUpdateCertUri().addNewUpdateCertUris();
		}
		
		// The new id is one past the highest active id. For example, with active rows "2" and "5"
		// the new row gets "6".
		updatePKCS12PathType.setRowId( Integer.parseInt(getMaxId()) + 1 + "");
		updatePKCS12PathType.setUserId(obj.getValue(UpdatePKCS12Path.PRO_USERID));
		updatePKCS12PathType.setUpdatePath(obj.getValue(UpdatePKCS12Path.PRO_UPDATEPATH));
		updatePKCS12PathType.setState(true);

		try
		{
			this.getDoc().save(this.getXmlFile());
			this.setFileExist(true);
			setList(fillList());
			setMaxrowId( Integer.parseInt(getMaxId()) + 1 + "");
			result = true;
		} 
		catch (IOException e) 
		{
			System.out.println("UpdatePKCS12PathDAO.Xcreate() failed\n");
			e.printStackTrace();
		}
		
		return result;
	}

	public boolean Xdelete(String userid) 
	{
		boolean result = false;
		
		if(getDoc().getUpdateCertUri()==null) return result;
		UpdatePKCS12PathType[] updatePKCS12PathTypes = getDoc().getUpdateCertUri().getUpdateCertUrisArray();
		if(updatePKCS12PathTypes==null) return result;
		int length = getDoc().getUpdateCertUri().sizeOfUpdateCertUrisArray();
		
		for( int i=0; i<length; i++)
		{
			UpdatePKCS12PathType updatePKCS12PathType = updatePKCS12PathTypes[i];
			// Only the first active row for the user is deactivated. Nil rows and rows that are
			// already inactive are skipped, and the result is false when none match.
			if( !updatePKCS12PathType.isNil() && 
				updatePKCS12PathType.getState() && updatePKCS12PathType.getUserId().equals(userid) )
			{
				updatePKCS12PathType.setRowId(updatePKCS12PathType.getRowId());
				updatePKCS12PathType.setUserId(updatePKCS12PathType.getUserId());
				updatePKCS12PathType.setUpdatePath(updatePKCS12PathType.getUpdatePath());
				updatePKCS12PathType.setState(false);
				result = true;
				break;
			}
		}
		
		try
		{
			this.getDoc().save(this.getXmlFile());
			setList(fillList());
		} 
		catch (IOException e) 
		{
			System.out.println("UpdatePKCS12PathDAO.Xdelete() failed\n");
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Compares ids as integers, so "10" beats "9". Returns "0" when the list is null or empty,
	 * which makes the first row id 1. A row id that is not an integer makes parseInt throw
	 * NumberFormatException.
	 */
	public String getMaxId() 
	{
		setMaxrowId("0");
		String thisrowId;
		
		if (getList() != null) 
		{
			int size = getList().size();
			for( int i=0; i<size; i++ )
			{
				thisrowId = getList().get(i).getRowId();
				
				
				if (Integer.parseInt(getMaxrowId()) < Integer.parseInt(thisrowId)) 
				{	
					setMaxrowId(thisrowId);
				}			
			}
			
			return getMaxrowId();
		}
		return "0";
	}

	/**
	 * Reparses the file and replaces doc, so any unsaved change in the current document is
	 * dropped. Returns the active rows as UpdatePKCS12Path objects. On an IO or parse error it
	 * returns the list built so far and leaves typelist unchanged.
	 */
	public List<IXMLBeanObject> fillList() 
	{
		UpdatePKCS12Path obj;
		List<IXMLBeanObject> list = new ArrayList<IXMLBeanObject>();
		List<UpdatePKCS12PathType> typelist = new ArrayList<UpdatePKCS12PathType>();
		
		try
		{
			setDoc(UpdateCertUriDocument.Factory.parse(getXmlFile()));
			UpdatePKCS12PathType[] updatePKCS12PathTypes = getDoc().getUpdateCertUri().getUpdateCertUrisArray();
			if(updatePKCS12PathTypes!=null)
			{
				int length = getDoc().getUpdateCertUri().sizeOfUpdateCertUrisArray();
				
				for( int i=0; i<length; i++)
				{
					UpdatePKCS12PathType updatePKCS12PathType = updatePKCS12PathTypes[i];
					if( !updatePKCS12PathType.isNil() )
					{
						obj = new UpdatePKCS12Path();
						obj.setRowId(updatePKCS12PathType.getRowId());
						obj.setUserId(updatePKCS12PathType.getUserId());
						obj.setUpdatePath(updatePKCS12PathType.getUpdatePath());
						
						// only active entries are listed; typelist keeps every non-nil entry
						if( updatePKCS12PathType.getState() )
						{
							list.add(obj);
						}
						
						typelist.add(updatePKCS12PathType);
					}
				}
			}
			
			this.setTypelist(typelist);
			// Debug output pairs index i of typelist and list. Because list holds only active
			// rows, the two row ids at one index can differ once a row is inactive.
			if( this.fillList )
			{
				String print = "";
				for( int i=0; i<list.size(); i++ )
				{
					print += "[Typelist.add( "+i+" , "+typelist.get(i).getRowId()+")]  [list.add( "+i+" , "+list.get(i).getRowId()+")]\n";
				}
				System.out.println(print);
			}
			
			return list;
		} catch (IOException e) {
			System.out.println("UpdatePKCS12PathDAO.fillList() failed\n");
			e.printStackTrace();
		} catch (XmlException e) {
			System.out.println("UpdatePKCS12PathDAO.fillList() failed\n");
			e.printStackTrace();
		} 
		
		return list;
	}

	/**
	 * Matches on user id, not row id, and returns the first hit. Because the list holds only
	 * active rows, deactivated entries are never returned; the result is null when nothing
	 * matches.
	 */
	public UpdatePKCS12Path getUpdatePKCS12PathById(String uid) 
	{
		UpdatePKCS12Path obj;
		if (getList() != null) 
		{
			int size = getList().size();
			for( int i=0; i<size; i++ )
			{
				obj = (UpdatePKCS12Path )getList().get(i);
				if( obj.getUserId().equals(uid)  ) 
				{
					return obj;
				}
			}
			
			return null;
		}
		return null;
	}

	public UpdateCertUriDocument getDoc() 
	{
		return doc;
	}

	public void setDoc(UpdateCertUriDocument doc) 
	{
		this.doc = doc;
	}

	public List<UpdatePKCS12PathType> getTypelist() 
	{
		return typelist;
	}

	public void setTypelist(List<UpdatePKCS12PathType> typelist) 
	{
		this.typelist = typelist;
	}

}
