/*
 * Reads and writes rows of the ldap_role table through the DBUtil from getInstance() and turns
 * them into Role objects, a map, or XML strings. The constructor counts the rows once to set the
 * page count inherited from AppSysServer. The page-based queries use the same 19-row page size
 * with 1-based page numbers, so the page count and the page contents line up. Inserts take their
 * id from the current maximum roleid.
 */
package milara.role;

import db.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import milara.appsys.ui.AppSysServer;

/**
 * 角色管理<br>
 * 本类实现了角色管理所需实现的各种灵活的数据库操作方法。
 *
 */
public class RoleServer extends AppSysServer{
	/**
	 * Rows per page, used by the constructor's page count and by both paged queries.
	 */
	private int PAGESIZE =19;
	private DBUtil db = DBUtil.getInstance();
	public RoleServer(){
		// This is ceiling division, for example 40 rows give 40/19 = 2 with remainder 2, so 3
		// pages, while 38 rows give exactly 2 and 0 rows give 0.
		int pagesize = this.getCount()/this.PAGESIZE;
		pagesize = ((this.getCount() % this.PAGESIZE) == 0)?pagesize:pagesize+1;
		
		this.setPageCount(pagesize);//设置总页数。
	}
	/**
	 * 该方法根据第几页选取该页的所有条目
	 * @param page
	 * @return
	 */
	public List<Role> getRole(int page){
		List<Role> list = new ArrayList<Role>();
		
		try {
			// ROW_NUMBER numbers rows by roleid from 1, and the two nested filters keep rn from
			// (page-1)*19+1 to page*19. For example, page 2 gives rows 20 to 38. Page 0 or below,
			// or a page past the end, yields no rows.
			String sql = new StringBuilder()
					                .append("select * from ")
					                  .append("(")
					                    .append("select a.*  from ")
					                      .append("(")
					                        .append("select *,ROW_NUMBER() over(order by roleid) as rn from ldap_role")
					                      .append(") a where a.rn <= ")
					                      .append(page*this.PAGESIZE)
					                  .append(") a where a.rn >= ")
					                  .append((page-1)*this.PAGESIZE+1)
                                   .toString();
			List<Map<String,Object>> rs = db.queryForList(sql);
			Iterator  iter = rs.iterator();
			while(iter.hasNext()){
				Map<String,Object> map = (Map<String,Object>) iter.next();
				
				Role role = new Role();
				// ROLEID goes through toString so any numeric column type parses, while ROLENAME
				// and MEMO are cast directly to String.
				role.setRoleId(Integer.parseInt(map.get("ROLEID").toString()));
				role.setRoleName((String) map.get("ROLENAME"));
				role.setMemo((String) map.get("MEMO"));
				
				list.add(role);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	/**
	 * 获得缺省角色的最大id。注意本方法使用synchronize 是为了再插入角色时调用该方法得到新的id而作。
	 * @return
	 */
	public synchronized int getMaxId(){
		// Both synchronized methods lock this instance, so calls to getMaxId and getCount on one
		// object run one at a time.
		String sql = "select max(roleid) from ldap_role";
		return db.queryForInt(sql);
	}
	
	/**
	 * 获取角色总数的数目
	 * @return
	 */
	public synchronized int getCount(){
		String sql = "select count(*) from ldap_role";
		return db.queryForInt(sql);
	}
	
	
	
	/**
	 * 保存角色到数据库
	 * @param role
	 * @return
	 */
	public int saveRole(Role role){
		String sql ="insert into ldap_role(roleid,rolename,memo) values(?,?,?)";
		// The new id is one above the current maximum, for example 12 gives 13. The return value
		// is whatever db.update reports.
		Object[] params = {this.getMaxId()+1,role.getRoleName(),role.getMemo()};
		return db.update(sql,params);
	}
	
	/**
	 * 更新角色
	 * @param role
	 * @return
	 */
	public int updateRole(Role role){
		String sql="update ldap_role set rolename=?,memo=? where roleid=?";
		Object[] params = {role.getRoleName(),role.getMemo(),role.getRoleId()};
		return db.update(sql,params);
	}
	
	/**
	 * 删除角色
	 * @param role
	 * @return
	 */
	public int deleteRole(Role role){
		String sql = "delete ldap_role  where roleid=?";
		return db.update(sql,new Object[]{Integer.valueOf(role.getRoleId())});
	}
	
	/**
	 * 获取所有的角色数据
	 * @return
	 */
	public Map<String, Role> getAllRole(){
		Map<String, Role> list = new HashMap<String, Role>();
		
		try {
			String sql = "select * from ldap_role";
			List<Map<String,Object>> rs = db.queryForList(sql);
			Iterator  iter = rs.iterator();
			while(iter.hasNext()){
				Map<String,Object> map = (Map<String,Object>) iter.next();
				
				Role role = new Role();
				role.setRoleId(Integer.parseInt(map.get("ROLEID").toString()));
				role.setRoleName((String) map.get("ROLENAME"));
				role.setMemo((String) map.get("MEMO"));
				
				// Keyed by roleid as a string, for example "13". Being a HashMap, it keeps no row
				// order.
				list.put(String.valueOf(role.getRoleId()), role);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取指定页的角色，并转换为xml返回
	 * @param page
	 * @return
	 */
	public String getXmlRole(int page){
		StringBuilder sb = new StringBuilder();
		
		try {
			String sql = new StringBuilder()
                          .append("select * from ")
                            .append("(")
                              .append("select a.*  from ")
                                .append("(")
                                  .append("select *,ROW_NUMBER() over(order by roleid) as rn from ldap_role")
                                .append(") a where a.rn <= ")
                                .append(page*this.PAGESIZE)
                            .append(") a where a.rn >= ")
                            .append((page-1)*this.PAGESIZE+1)
                             .toString();
			List<Map<String,Object>> rs = db.queryForList(sql);
			Iterator  iter = rs.iterator();
			sb.append("<xml id=\"rolelist\">\n");
			sb.append("<rolegroup>\n");
			// rId continues the row number across pages, so the first role on page 2 gets 20,
			// matching rn in the query.
			int index = (page-1)*this.PAGESIZE+1;
			while(iter.hasNext()){
				sb.append("  <role>\n");
				Map<String,Object> map = (Map<String,Object>) iter.next();		
				sb.append("<roleId>");
				sb.append(map.get("ROLEID"));
				sb.append("</roleId>\n");
				sb.append("<rId>");
				sb.append(index);
				sb.append("</rId>\n");
				sb.append("<roleName>");
				// Name and memo are wrapped in CDATA, and a null column appears as the text "null"
				// through string concatenation.
				sb.append("<![CDATA["+map.get("ROLENAME")+"]]>");
				sb.append("</roleName>\n");
				sb.append("<memo>");
				sb.append("<![CDATA["+map.get("MEMO")+"]]>");
				sb.append("</memo>\n");
				sb.append("  </role>\n");
				index++;
			}
			sb.append("</rolegroup>\n");
			
			sb.append("</xml>");
			
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	
	/**
	 * 返回所有的角色，转成xml格式返回。
	 * @return
	 */
	public String getAll(){
		StringBuilder sb = new StringBuilder();
		try {
			String sql = "select * from ldap_role";
			List<Map<String,Object>> rs = db.queryForList(sql);
			Iterator  iter = rs.iterator();
			sb.append("<xml id=\"rolelist\">\n");
			sb.append("<rolegroup>\n");
			// rId counts from 1 in the order rows come back, and the query has no ORDER BY, so
			// that order is left to the database.
			int index = 1;
			while(iter.hasNext()){
				sb.append("  <role>\n");
				Map<String,Object> map = (Map<String,Object>) iter.next();		
				sb.append("<roleId>");
				sb.append(map.get("ROLEID"));
				sb.append("</roleId>\n");
				sb.append("<rId>");
				sb.append(index);
				sb.append("</rId>\n");
				sb.append("<roleName>");
				sb.append("<![CDATA["+map.get("ROLENAME")+"]]>");
				sb.append("</roleName>\n");
				sb.append("<memo>");
				sb.append("<![CDATA["+map.get("MEMO")+"]]>");
				sb.append("</memo>\n");
				sb.append("  </role>\n");
				index++;
			}
			sb.append("</rolegroup>\n");
			
			sb.append("</xml>");
			
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
		
	}
	
	/**
	 * 根据key彻底搜索，如果key部分相似，则返回结果。
	 * @param key
	 * @return
	 */
	public List<Role> getRoleByKey(String key){
		List<Role> list = new ArrayList<Role>();
		
		try {
			String sql = "select * from ldap_role where rolename like ? or memo like ?";
			// The key is trimmed and wrapped in % for a substring match on either column, so " adm
			// " becomes "%adm%". A null key throws, and the catch returns an empty list.
			List<Map<String,Object>> rs = db.queryForList(sql, new Object[]{"%"+key.trim()+"%", "%"+key.trim()+"%"});
			Iterator  iter = rs.iterator();
			while(iter.hasNext()){
				Map<String,Object> map = (Map<String,Object>) iter.next();		
				Role role = new Role();
				role.setRoleId(Integer.parseInt(map.get("ROLEID").toString()));
				// toString on a null column throws, and the catch then returns the roles gathered
				// before that row.
				role.setRoleName(map.get("ROLENAME").toString());
				role.setMemo(map.get("MEMO").toString());
				list.add(role);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
