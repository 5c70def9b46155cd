/*
 * Holds a user id and an update path as an XML bean object, offering both through index-based
 * access; the two index constants serve both as positions in the property name list and as switch
 * keys in getValue.
 */
package db.xmlbean.ob.updatepkcs12path.model;

import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新p12路径对象
 */
public class UpdatePKCS12Path extends XMLBeanObject implements IXMLBeanObject {

	private String userId;

	private String updatePath;
	
 	/* fields mapping XML file */
	public static final int PRO_USERID = 0;
	public static final int PRO_UPDATEPATH = 1;

	@Override
	public List<String> getPropertyList() {
		List<String> list = new ArrayList<String>();
		// Inserting at PRO_USERID and then PRO_UPDATEPATH works only because they are 0 and 1 in
		// that order; any other order would make ArrayList.add throw IndexOutOfBoundsException.
		list.add(PRO_USERID, "userId");
		list.add(PRO_UPDATEPATH, "updatePath");
		return list;
	}
	
	@Override
	public IXMLBeanObject getPropertyObject(int index) {
		return null;
	}
	
	@Override
	public String getValue(int index) {
		switch (index) {
		case PRO_USERID:
			return getUserId();
		case PRO_UPDATEPATH:
			return getUpdatePath();
		default:
			return null;
		}
	}

	@Override
	public void setValue(int index, String value) {
	}

	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUpdatePath() {
		return updatePath;
	}

	public void setUpdatePath(String updatePath) {
		this.updatePath = updatePath;
	}
	
}
