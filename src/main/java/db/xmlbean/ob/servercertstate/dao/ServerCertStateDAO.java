/*
 * Persists a single server certificate state record (server domain, keystore name, keystore
 * password, key alias and available time) in an XML file through a generated XMLBeans document.
 * The constructor loads the file when it exists. Otherwise it starts an empty document and clears
 * the inherited file-exists flag. Xcreate and Xmodify then write all five fields into the one
 * state element and save the whole document back to the same file.
 */
package db.xmlbean.ob.servercertstate.dao;

import db.xmlbean.XMLBeanDAO;

import java.io.IOException;

import org.example.ldappki.ServerCertStateDocument;
import org.example.ldappki.ServerCertStateType;

public class ServerCertStateDAO extends XMLBeanDAO 
{
	private ServerCertStateDocument doc;
	
	public ServerCertStateDAO()
	{
		try 
		{
			if( this.getXmlFile().exists() )
			{
				setDoc(ServerCertStateDocument.Factory.parse(getXmlFile()));
			}
			else
			{
				setDoc(ServerCertStateDocument.Factory.newInstance());
				setFileExist(false);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}

	public ServerCertStateDocument getDoc() 
	{
		return doc;
	}

	public void setDoc(ServerCertStateDocument doc) 
	{
		this.doc = doc;
	}

	/**
	 * Reuses the existing state element when the file was loaded, and otherwise builds the root
	 * and state elements first. Returns true only when the save succeeds.
	 */
	public boolean Xcreate(String serverdomain, String keystroename,
			String keystorepass, String alias, String availabletime) 
	{

		boolean result = false;
		ServerCertStateType servercertstatetype;
		
		if( isFileExist() )
		{
			servercertstatetype = this.getDoc().getServerCertState().getState();
		}
		else
		{
			servercertstatetype = this.getDoc().addNewServerCertState().addNewState();
		}
		
		servercertstatetype.setServerDomain(serverdomain);
		servercertstatetype.setKeystoreName(keystroename);
		servercertstatetype.setAccessPwd(keystorepass);
		servercertstatetype.setKeyAlias(alias);
		servercertstatetype.setAvailableTime(availabletime);
		
		try
		{
			this.getDoc().save(this.getXmlFile());
			result = true;
		} 
		catch (IOException e) 
		{
			System.out.println("ServerCertStateDAO.Xcreate() failed\n");
			e.printStackTrace();
		}
		
		return result;
	}

	public boolean Xmodify(String serverdomain, String keystroename,
			String keystorepass, String alias, String availabletime) 
	{
		boolean result = false;
		
		// When no file was loaded, Xcreate builds the root and state elements, so the getState()
		// call below has an element to return.
		if( !isFileExist() )
		{
			this.Xcreate(serverdomain, keystroename, keystorepass, alias, availabletime);
		}
		
		ServerCertStateType servercertstatetype = this.getDoc().getServerCertState().getState();
		servercertstatetype.setServerDomain(serverdomain);
		servercertstatetype.setKeystoreName(keystroename);
		servercertstatetype.setAccessPwd(keystorepass);
		servercertstatetype.setKeyAlias(alias);
		servercertstatetype.setAvailableTime(availabletime);
		
		try
		{
			this.getDoc().save(this.getXmlFile());
			result = true;
		} 
		catch (IOException e) 
		{
			System.out.println("ServerCertStateDAO.Xmodify() failed\n");
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Returns null whenever the file-exists flag is false, even if the document already holds a
	 * state element in memory.
	 */
	public ServerCertStateType getServerCertState() 
	{
		if( isFileExist() )
		{
			return this.getDoc().getServerCertState().getState();
		}
		return null;
	}


}
