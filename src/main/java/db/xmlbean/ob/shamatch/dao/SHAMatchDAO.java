/*
 * Keeps SHA hashes of confirmation passwords as entries in an XML file. The constructor loads the
 * file, or starts an empty document when the file is absent or cannot be parsed. Xcreate appends a
 * hashed entry and saves, and Xdelete nils the first entry whose hash matches and saves. Only the
 * value from SHAUserPassword.SHA is stored, so a password is hashed the same way before it is
 * compared.
 */
package db.xmlbean.ob.shamatch.dao;

import db.xmlbean.XMLBeanDAO;

import java.io.IOException;

import org.example.ldappki.ConfirmNumberDocument;
import org.example.ldappki.ConfirmPasswordType;

import tool.SHAUserPassword;

public class SHAMatchDAO extends XMLBeanDAO 
{
	private ConfirmNumberDocument doc;
	
	public SHAMatchDAO()
	{
		try 
		{
			if( this.getXmlFile().exists() )
			{
				setDoc(ConfirmNumberDocument.Factory.parse(getXmlFile()));
			}
			else
			{
				setDoc(ConfirmNumberDocument.Factory.newInstance());
				setFileExist(false);
			}
		} catch (Exception e) 
		{
			setDoc(ConfirmNumberDocument.Factory.newInstance());//文件无法解析时按文件不存在处理
			setFileExist(false);
			e.printStackTrace();
		}
		
	
	}
	
	public boolean Xcreate(String password) 
	{
		ConfirmPasswordType confirmPasswordType;
		boolean result = false;
		// The root element is added only when no file exists yet. The flag is set true after a
		// successful save, so later calls append under that root instead of adding another one.
		if( isFileExist() )
		{
			confirmPasswordType = this.getDoc().getConfirmNumber().addNewConfirmNumbers();
		}
		else
		{
			confirmPasswordType = this.getDoc().addNewConfirmNumber().addNewConfirmNumbers();
		}
		
		confirmPasswordType.setSHA(SHAUserPassword.SHA(password));

		try
		{
			this.getDoc().save(this.getXmlFile());
			this.setFileExist(true);
			result = true;
		} 
		catch (IOException e) 
		{
			System.out.println("SHAMatch.Xcreate() failed\n");
			e.printStackTrace();
		}
		
		
		return result;
	}

	public boolean Xdelete(String password) 
	{
		boolean result = false;
		
		if(getDoc().getConfirmNumber()==null) return result;
		ConfirmPasswordType[] confirmPasswordTypes = getDoc().getConfirmNumber().getConfirmNumbersArray();
		if(confirmPasswordTypes==null) return result;
		int length = getDoc().getConfirmNumber().sizeOfConfirmNumbersArray();
		
		for( int i=0; i<length; i++)
		{
			ConfirmPasswordType confirmPasswordType = confirmPasswordTypes[i];
			// Entries nilled by earlier deletes are skipped. Only the first match is removed, so a
			// duplicated hash needs one call per copy.
			if( !confirmPasswordType.isNil() )
			{
				if( confirmPasswordType.getSHA().equals(SHAUserPassword.SHA(password) ) )
				{
					confirmPasswordType.setNil();
					result = true;
					break;
				}
			}
		}
		
		// The document is saved whether or not an entry matched; the result reports only the
		// match.
		try
		{
			this.getDoc().save(this.getXmlFile());
		} 
		catch (IOException e) 
		{
			System.out.println("SHAMatch.Xdelete() failed\n");
			e.printStackTrace();
		}
		
		return result;
	}

	public ConfirmNumberDocument getDoc() 
	{
		return doc;
	}

	public void setDoc(ConfirmNumberDocument doc) 
	{
		this.doc = doc;
	}

}
