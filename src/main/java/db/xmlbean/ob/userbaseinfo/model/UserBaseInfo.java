/*
 * Holds one user record and maps it to six indexed string properties for the generic XML bean
 * layer. getPropertyList names them, getValue and setValue read and write them by the same index,
 * and getPropertyObject returns the objects behind the two foreign-key slots. Slots 4 and 5 store
 * only the row ids of the linked X509Name and CertArgs. The state flag is not reachable through
 * the indexed accessors.
 */
package db.xmlbean.ob.userbaseinfo.model;

import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanObject;
import db.xmlbean.ob.certargs.model.CertArgs;
import db.xmlbean.ob.x509name.model.X509Name;

import java.util.ArrayList;
import java.util.List;

import org.example.ldappki.UserBaseInfoType;

public class UserBaseInfo extends XMLBeanObject implements IXMLBeanObject{
	
	private String userid;
	private String username;
	private String credential;
	private String email;
	private X509Name x509name;
	private CertArgs certargs;
	
	private boolean state;

	public UserBaseInfo(){
		
	}
	
	/**
	 * Copies row id, user id, name and credential from the XML type, and wraps its certificate
	 * info in new X509Name and CertArgs objects. Email is left unset, and getCertInfo() is
	 * dereferenced, so it must be present.
	 */
	public UserBaseInfo(UserBaseInfoType userInfoType){
		setRowId(userInfoType.getRowId());
		setUserid(userInfoType.getUserId());
		setUsername(userInfoType.getUserName());
		setCredential(userInfoType.getCredential());
		setX509name(new X509Name(userInfoType.getCertInfo().getX509Name()));
		setCertargs(new CertArgs(userInfoType.getCertInfo().getCertargs()));
	}
	
	public UserBaseInfo(String rowId){
		setRowId(rowId);
	}
	
	
	@Override
	public List<String> getPropertyList() {
		// Positions here fix the index contract shared with getValue, setValue and
		// getPropertyObject; e.g. index 4 is x509name_id, which getValue answers with
		// getX509name().getRowId().
		List<String> list = new ArrayList<String>();
		list.add(0, "userid");
		list.add(1, "username");
		list.add(2, "credential");
		list.add(3, "email");
		list.add(4, "x509name_id");
		list.add(5, "certargs_id");
		
		return list;
	}
	
	public CertArgs getCertargs() {
		return certargs;
	}

	public void setCertargs(CertArgs certargs) {
		this.certargs = certargs;
	}

	public String getCredential() {
		return credential;
	}

	public void setCredential(String credential) {
		this.credential = credential;
	}


	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public X509Name getX509name() {
		return x509name;
	}
	public void setX509name(X509Name x509name) {
		this.x509name = x509name;
	}
	
	public boolean isState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}

	/**
	 * 获取外键对象
	 */
	@Override
	public IXMLBeanObject getPropertyObject(int propertyId){
		// Only the foreign-key slots 4 and 5 return an object; any other id yields null.
		IXMLBeanObject obj = null;
		switch(propertyId){
			case 4:
				obj = this.getX509name();
				break;
			case 5:
				obj = this.getCertargs();
		}
		return obj;
	}
	
	@Override
	public String getValue(int propertyId) {
		// Ids outside 0 to 5 match no case and return the empty string.
		String value = "";
		switch(propertyId){
			case 0:
				value = this.getUserid();
				break;
			case 1:
				value = this.getUsername();
				break;
			case 2:
				value = this.getCredential();
				break;
			case 3:
				value = this.getEmail();
				break;
			case 4:
				value = this.getX509name().getRowId();
				break;
			case 5:
				value = this.getCertargs().getRowId();
				break;
		}
		return value;
	}

	@Override
	public void setValue(int propertyId, String value) {
		switch(propertyId){
			case 0:
				this.setUserid(value);
				break;
			case 1:
				this.setUsername(value);
				break;
			case 2:
				this.setCredential(value);
				break;
			case 3:
				this.setEmail(value);
				break;
			case 4:
				// The stored id is turned back into an object through the X509Name String
				// constructor, mirroring how getValue flattens it to getRowId().
				this.setX509name(new X509Name(value));
				break;
			case 5:
				this.setCertargs(new CertArgs(value));
				break;
		}
	}

	
}
