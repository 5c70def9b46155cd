/*
 * Contract for objects whose properties are reached by position: getPropertyList gives the names,
 * and getValue and setValue read and write by index.
 */
package iob.ildapobs;

import java.util.List;

public interface IBaseObject {

	public String getObjectName();	
	
	public String getClassName();
	
	public String getClassPath();
	
	public List<String> getPropertyList();
	
	public String getValue(int i);
	
	public void setValue(int i,String value);

	public IBaseObject getPropertyObject(int i);
	
}
