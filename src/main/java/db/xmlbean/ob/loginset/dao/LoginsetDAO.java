/*
 * Keeps one settings record of five boolean login options in an XMLBeans document that is loaded
 * from the XML file when the DAO is built. Xmodify and getLoginseting first call Xcreate when
 * fileExist is false, which writes a record with every option false, so callers never have to
 * create the file themselves.
 */
package db.xmlbean.ob.loginset.dao;

import db.xmlbean.XMLBeanDAO;

import java.io.IOException;

import org.example.ldappkiloginset.LoginsetDocument;
import org.example.ldappkiloginset.LoginsetType;

public class LoginsetDAO extends XMLBeanDAO{
	private LoginsetDocument doc;
	public LoginsetDAO(){
		try {
			// When parsing throws, doc is not assigned.
			if(getXmlFile().exists()){
				setDoc(LoginsetDocument.Factory.parse(this.getXmlFile()));
			}else{
				setDoc(LoginsetDocument.Factory.newInstance());
				setFileExist(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LoginsetDocument getDoc() {
		return doc;
	}

	public void setDoc(LoginsetDocument doc) {
		this.doc = doc;
	}

	/**
	 * Appends a new loginsettype to the existing root when the file already exists, and otherwise
	 * creates the root first; every option starts as false.
	 */
	private boolean Xcreate(){
		boolean result=false;
		LoginsetType loginsettype;
		if(isFileExist()){
			loginsettype=getDoc().getLoginset().addNewLoginsettype();
		}else{
			loginsettype=getDoc().addNewLoginset().addNewLoginsettype();
		}
    	loginsettype.setInCollege(false);
    	loginsettype.setHavestatus(false);
    	loginsettype.setHaveRegistration(false);
    	loginsettype.setOnPosition(false);
    	loginsettype.setHavePKCS12(false);
		try {
			getDoc().save(getXmlFile());
			setFileExist(true);
			result = true;
		} catch (IOException e) {
			System.out.println("LoginsetDAO.Xcreate() failed\n");
			e.printStackTrace();
		} 
		return result;
	}
	
 	public boolean Xmodify(boolean inCollege,boolean havestatus,boolean haveregistration,boolean onposition,boolean havePKCS12){
		boolean result=false;
		// The result of Xcreate is not checked, so the update and its save are still attempted
		// after a failed first save.
		if(!isFileExist()){
			Xcreate();
		}
		// Reads the loginsettype element of the root; all five options are then overwritten and
		// saved.
		LoginsetType loginsettype=getDoc().getLoginset().getLoginsettype();
    	loginsettype.setInCollege(inCollege);
    	loginsettype.setHavestatus(havestatus);
    	loginsettype.setHaveRegistration(haveregistration);
    	loginsettype.setOnPosition(onposition);
    	loginsettype.setHavePKCS12(havePKCS12);
		try {
			getDoc().save(getXmlFile());
			result = true;
		} catch (IOException e) {
			System.out.println("LoginsetDAO.Xmodify() failed\n");
			e.printStackTrace();
		} 
		return result;
	}

	/**
	 * When the file does not exist yet, a default all-false record is created and saved first;
	 * null is returned only if that save fails.
	 */
	public  LoginsetType getLoginseting() {
		if(!isFileExist()){
			if(Xcreate()){
				return getDoc().getLoginset().getLoginsettype();
			}else{
				return null;
			}
		}else{
			return getDoc().getLoginset().getLoginsettype();
		}
	}

}
