package db.xmlbean;

import java.util.List;

/**
 * DAO contract for lists of IXMLBeanObject kept in an XML file named after the implementing class.
 */
public interface IXMLBeanDAO {
	// will return the ~/class_Name.xml path
	public String getXMLFilePathAndName();
	
	// will return the objects class name getClass.getSimpleName()
	public String getClassName();
	
	// will return the objects class path getClass().getPackage().getName()
	public String getClassPath();
	
	// return the Object objList
	public List<IXMLBeanObject> fillList();
	
	public boolean Xcreate(IXMLBeanObject tmp_obj);
	public boolean Xmodify(IXMLBeanObject tmp_obj);
	public boolean Xdelete(IXMLBeanObject tmp_obj);
	
	// create an Example Object
	IXMLBeanObject createTestValue();
}
