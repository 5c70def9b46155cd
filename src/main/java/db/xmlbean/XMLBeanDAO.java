package db.xmlbean;

import java.io.File;
import java.util.List;

public class XMLBeanDAO {
	/**
	 * property list save to xml database
	 */
	public List<IXMLBeanObject> list = null;

	/**
	 * target file object
	 */
	public File xmlfile = new File(getXMLFilePathAndName());

	/**
	 * print log or not
	 */
	public static boolean LogPrint = true;
	
	public static boolean fillList = true;
	
	/**
	 * XMLDAO status
	 */
	private boolean fileExist = true;
	
	/**
	 * same with class name, return ~/classname.xml
	 * @return @{@link String}
	 */
	public String getXMLFilePathAndName(){
		if (System.getProperty("os.name").indexOf("Windows") == -1){
			System.out.println("Create "+getClassName()+".xml ");
			// For example, ".../db/xmlbean/UserDAO.class" becomes ".../db/xmlbean/UserDAO.xml".
			// replace changes every occurrence of the class file name in the path.
			return getClass().getResource(getClassName()+".class").getPath().replace(getClassName()+".class",getClassName()+".xml");
		}else{
			System.out.println("Create "+getClassName()+".xml ");
			return getClass().getResource(getClassName()+".class").getPath().replace(getClassName()+".class",getClassName()+".xml").replaceFirst("/", "");
		}
	}
	
	/**
	 * get property list ID maximum number
	 * @return @{@link String}
	 */
	public String getMaxCode(){
		String code=null;
		int ii = 0;
		if(this.getList()!=null && this.getList().size()>0){
		   int list_size = this.getList().size();
		   for (int i=0;i<list_size;i++){
			   IXMLBeanObject po=list.get(i);  
		       String newCode=po.getRowId();	 
		       if(Integer.parseInt(newCode)>ii){
		           ii=Integer.parseInt(newCode);
		       }
		   }
      }
     code = ii+1+"";
	 return code;
   }

	/**
	 * same with this class name
	 * @return @{@link String}
	 */
	public String getClassName() {
		return this.getClass().getSimpleName();
	}
	
	/**
	 * same with this class path
	 * @return @{@link String}
	 */
	public String getClassPath() {
		return this.getClass().getPackage().getName();
	}
	
	/**
	 * Set database property List
	 * @param list 
	 */
	public void setList(List<IXMLBeanObject> list) {
		this.list = list;
	}

	/**
	 * get database property List
	 * @return @{@link List<IXMLBeanObject>}
	 */
	public List<IXMLBeanObject> getList(){
		return this.list;
	}
	
	/**
	 * get setter-getter property File object.
	 * @return @{@link File}
	 */
	public File getXmlFile(){
		return this.xmlfile;
	}
	
	/**
	 * Takes no argument and clears the file reference.
	 */
	public void setXmlFile(){
		this.xmlfile=null;
	}


	protected boolean isFileExist() {
		return fileExist;
	}

	protected void setFileExist(boolean fileExist) {
		this.fileExist = fileExist;
	}
}
