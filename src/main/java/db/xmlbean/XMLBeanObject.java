/*
 * Base holder for a row id string, empty by default, plus this class's simple and package names.
 */
package db.xmlbean;

public class XMLBeanObject {
	public String rowId ="";
	
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getRowId(){
		return rowId;
	}
	
	public String getClassPath() {
		return this.getClass().getPackage().getName();
	}

	public String getClassName() {
		return this.getClass().getSimpleName();
	}
}
