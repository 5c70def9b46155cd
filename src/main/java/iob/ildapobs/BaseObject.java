/*
 * Base object that reports its runtime class's package name and simple name; getPropertyObject
 * always returns null.
 */
package iob.ildapobs;

public class BaseObject {
	public BaseObject() {
		
	}
	
    public String getClassPath()
    { return this.getClass().getPackage().getName();}
    
    public String getClassName()
    { return this.getClass().getSimpleName();}
    
    
public IBaseObject getPropertyObject(int i) {
	
	return null;
}
	
}
