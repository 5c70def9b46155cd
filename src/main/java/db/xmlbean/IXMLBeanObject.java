package db.xmlbean;

import java.util.List;

/**
 * One row of an XML-backed table. rowId identifies it, and property values are read and written by
 * integer index.
 */
public interface IXMLBeanObject {
	
	// will return the objects class name getClass.getSimpleName()
	public String getClassName();
	
	// will return the objects class path getClass().getPackage().getName()
	public String getClassPath();
	
	List<String> getPropertyList();

	String getRowId();

	void setRowId(String rowId);

	IXMLBeanObject getPropertyObject(int propertyIndex);

	String getValue(int propertyIndex);

	void setValue(int propertyIndex, String value);
}
