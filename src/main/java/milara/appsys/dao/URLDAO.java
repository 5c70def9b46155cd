/*
 * Reads and updates rows of the portletpreferences table through the shared DBUtil instance,
 * selecting rows whose preferences text contains "cas". Query errors are printed and return null.
 * Create and delete do nothing and return false.
 */
package milara.appsys.dao;

import db.DBUtil;

import java.util.HashMap;
import java.util.List;

public class URLDAO implements IURLDAO {
	DBUtil db =null;
	private static String tableName = "portletpreferences";

	public URLDAO() {
	  if(db==null)
		  db = DBUtil.getInstance();
	}

	@Override
	public List getDataSource() {
	
		List rs=null;
		try{
			   
		    // Limited to the single row with id 999999.
		    String sql = "select t.* from portletpreferences t where t.preferences like '%cas%' and t.portletpreferencesid=999999" ;
			  rs = db.queryForList(sql);
		}catch(Exception e){
			e.printStackTrace();
			
		}
		return rs;
	}
	//Clob字段内容查询
	@Override
	public List getClobItem() {

		List rs=null;
		try{
			
		    String sql = "select t.* from "+tableName+" t where t.preferences like '%cas%'" ;
			  rs = db.queryForList(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
		return rs;
	}

	@Override
	public boolean create(Object Obj) {
		return false;
	}
	
	@Override
	public boolean delete(Object Obj) {
		return false;
	}
	
	@Override
	public boolean modify(Object MObj) {
		// Expects a HashMap holding an Integer under "id" and a String under "pre". Any exception,
		// including a wrong type, is printed and gives false. The method reports success when
		// update returns anything other than -1.
		boolean ret = false;
		try{
			int result=-1;
			//数据映射
			HashMap map = (HashMap)MObj;
			int id = (Integer) map.get("id");
			String pre = (String) map.get("pre");
			//单引号转义，防止SQL注入
			if(pre!=null){
				pre = pre.replace("'", "''");
			}
			
			//String如何换成Clob类型？
			String sql="";
			sql = "update "+tableName+" set preferences='"+pre+"' where portletpreferencesid="+id;
			result = db.update(sql);
			if(result!=-1){
				ret=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return ret;
	}

}
