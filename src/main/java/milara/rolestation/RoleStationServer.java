/*
 * Reads departments, posts and role-to-post bindings through the shared DBUtil instance, and
 * inserts or deletes bindings in batches. Query methods build SQL with placeholders, add WHERE
 * clauses only for non-empty filters, and map each row into bean objects, walking the rows from
 * last to first. Several methods take a "jgdm:roleid" string and split it on the colon.
 * queryLdapDepartment instead reads "code=name" strings from OrganizationDAO rather than SQL.
 * saveRoleStation and deleteRoleStation share batchTool, and each reports 0 when the batch throws.
 */
package milara.rolestation;

import db.DBUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import milara.organization.dao.OrganizationDAO;
import milara.roletouser.LdapRoletouser;
import milara.roletouser.TotalBean;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

public class RoleStationServer {

	private DBUtil db = DBUtil.getInstance();

/**
 * 
* @Description:查询全部机构及其岗位
* @return List<TotalBean>    返回类型
 */
public List<TotalBean> queryDepartAndStation(){
	// An empty filter bean has neither jgdm nor gwdm set, so queryDepartStation adds no WHERE
	// clause and returns every joined department and post pair.
	LdapRoletouser degw=new LdapRoletouser();
	return this.queryDepartStation(degw);	
}

/**
 * Each non-empty filter adds one condition, and all conditions must hold. For example, jgdm ""
 * with gwdm "P1" yields "where g.gwdm=?" with params [P1].
 */
public List<TotalBean> queryDepartStation(LdapRoletouser degw){
	List<TotalBean> list=new ArrayList<TotalBean>();
	StringBuilder sb= new StringBuilder();
	sb.append("select t.jgdm,t.zwmc,g.gwdm,g.gwmc from ldap_department t ");
	sb.append(" inner join ldap_gw_post g on t.jgdm=g.ssjg");
	List<Object> params=new ArrayList<Object>();
	if(StringUtils.isNotEmpty(degw.getJgdm())){
		sb.append(" where t.jgdm=?");
		params.add(degw.getJgdm());
	}
	if(StringUtils.isNotEmpty(degw.getGwdm())){
		// The keyword depends on whether the jgdm clause was already added. With both filters set
		// the SQL ends "where t.jgdm=? and g.gwdm=?", and the params list follows the same order.
		sb.append(StringUtils.isNotEmpty(degw.getJgdm())?" and":" where")
		.append(" g.gwdm=?");
		params.add(degw.getGwdm());
	}
	String sql=sb.toString();
	List<Map<String, Object>> dg=db.queryForList(sql, params.toArray());
	Map<String, Object> map;
	TotalBean total;
	LdapDepartment depart;
	LdapGwPost gw;
	if(dg!=null&&dg.size()>0){
		// The rows are walked from last to first, so the list comes back in the reverse of the
		// order the database returned them in. The query has no ORDER BY.
		for(int i=dg.size()-1;i>=0;i--){//逆序遍历
			map=dg.get(i);
			total = new TotalBean();
			depart = new LdapDepartment();
			gw = new LdapGwPost();
			depart.setJgdm((String) map.get("jgdm"));
			depart.setZwmc((String) map.get("zwmc"));
			total.setDepart(depart);
			gw.setGwdm((String) map.get("gwdm"));
			gw.setGwmc((String) map.get("gwmc"));
			total.setGw(gw);
			list.add(total);
		}
		return list;
	}
	// A null or empty result gives an empty list, never null.
	return list;
}

/**
 * 
* @Description: 查询出树上全部机构<br>
* @param @return    返回全部机构<机构代码，机构名称><br>
* @throws
 */
public List<LdapDepartment> queryLdapDepartment(String key){
	// The key argument is not used, so every call returns the same departments.
	List<LdapDepartment> ret= new ArrayList<LdapDepartment>();
	LdapDepartment ldt;
	List<String> list=new ArrayList<String>();
	String org;
	// When OrganizationDAO has no cached list, a new DAO fills the local list through getSortList,
	// starting from the organizations under "root". Otherwise the cached list is used as is.
	if(OrganizationDAO.getStringlist()==null){
		OrganizationDAO dao = new OrganizationDAO(); 
		dao.getSortList(list, dao.getOrganizationsByParentId("root"));
	}else{
		list=OrganizationDAO.getStringlist();	
	}
	if(list!=null&&list.size()>0){
		for(int i=0;i<list.size();i++){
			org=list.get(i);
			ldt= new LdapDepartment();
			// Each entry must look like "code=name", for example "D01=Finance", which gives jgdm
			// D01 and zwmc Finance. An entry with no "=" throws ArrayIndexOutOfBoundsException at
			// index 1, and a name that itself contains "=" is cut at that sign.
			ldt.setJgdm(org.split("=")[0]);//机构代码
			ldt.setZwmc(org.split("=")[1]);//机构名称
			ret.add(ldt);
		}
		return ret;
	}
	return ret;
}

/**
 * 
* @Description: 查询出数据库上全部机构<br>      
* @param key 按中文或英文名称模糊匹配
* @return Map<String,LdapDepartment>    返回全部机构<机构代码/机构名称>
* @throws
 */
public Map<String,LdapDepartment> queryDatabaseDepartment(String key){
	Map<String,LdapDepartment> dps=new HashMap<String,LdapDepartment>();
	
	String param=key;
	// A null key becomes empty, so the pattern "%%" matches every row whose zwmc or ywmc is
	// non-null.
	if(param==null){
		param="";
	}
	String sql= new StringBuilder("select * from ldap_department t where")
	.append(" t.zwmc like ?")
	.append(" or t.ywmc like ?").toString();
	// The same pattern is bound once for each LIKE. Key "fin" becomes "%fin%", which matches
	// either name column.
	List<Map<String, Object>> list=db.queryForList(sql, new Object[]{"%"+param+"%", "%"+param+"%"});
	Map<String, Object> map;
	LdapDepartment ldt;
	if(list!=null&&list.size()>0){
		for(int i=list.size()-1;i>=0;i--){
			map=list.get(i);
			ldt= new LdapDepartment();
			// This method reads the column keys in uppercase, while queryDepartStation reads them
			// in lowercase.
			ldt.setJgdm((String)map.get("JGDM"));
			ldt.setZwmc((String)map.get("ZWMC"));
			ldt.setYwmc((String)map.get("YWMC"));
			ldt.setDm((String)map.get("DM"));
			// Rows are put from last to first, so when two rows share a jgdm, the one returned
			// earlier by the database is put last and stays in the map.
			dps.put(ldt.getJgdm(), ldt);
		}
		
		return dps;
	}
	return dps;
}

/**
 * Passing an empty key matches every department that has a non-null name.
 */
public Map<String,LdapDepartment> querydatabaseDepartment(){
	return queryDatabaseDepartment("");
}
public List<LdapDepartment> queryLdapDepartment(){
	return queryLdapDepartment("");
}

/**
 * 
* @Description: 查询岗位
* @param @param jgdm:机构代码
* @param @return    返回岗位<岗位代码/岗位名称>
* @throws
 */
public Map<String,LdapGwPost> queryLdapGwPost(String jgdm){
	Map<String,LdapGwPost> gws=new HashMap<String,LdapGwPost>();
	LdapGwPost gw;
	String param=jgdm;
	String sql="";
	Object[] args=null;
	// There are three modes. Null selects all posts with no arguments. "jgdm:roleid" selects that
	// department's posts not yet bound to that role. A plain code selects all posts of that
	// department.
	if(param==null){
		sql="select * from ldap_gw_post";
	}else if(param.contains(":")){//这里有个机构：角色id
		String[] params=param.split(":");
		sql= new StringBuilder("select * from ldap_gw_post g where g.ssjg=?")
		.append(" and g.gwdm not in ").append(" (select r.gwdm from ldap_rolestation r where r.jgdm=?")
		.append(" and r.roleid=?)").toString();
		// The department code is bound twice, once for the outer ssjg and once for the subquery's
		// jgdm. For example, "D01:7" binds [D01, D01, 7]. Input "D01:" splits to a single element,
		// so params[1] throws.
		args=new Object[]{params[0], params[0], params[1]};
	}else{
		sql= "select * from ldap_gw_post g where g.ssjg=?";	
		args=new Object[]{param};
	}
	List<Map<String, Object>> list=db.queryForList(sql, args);
	Map<String, Object> map;
	if(list!=null&&list.size()>0){
		for(int i=list.size()-1;i>=0;i--){
			map=list.get(i);
			gw= new LdapGwPost();
			gw.setSsjg((String)map.get("SSJG"));
			gw.setGwdm((String)map.get("GWDM"));
			gw.setGwmc((String)map.get("GWMC"));
			// The map is keyed by gwdm alone. When all posts are loaded, posts from different
			// departments that share a gwdm collapse into one entry.
			gws.put(gw.getGwdm(),gw);
		}
		return gws;
	}
	return gws;
}

/**
 * 
* @Description:保存roletostation 
* @param @param rolestaion：岗位和角色不做检查。可以代表多个机构一个岗位<br>
* @param @return    返回执行数量
* @throws
 */
public int saveRoleStation(final List<LdapRolestation> rolestaion){
	int count=0;
	try
	{
		// The column order matches the order batchTool binds its values: roleid, jgdm, gwdm.
		String sql="insert into ldap_rolestation(roleid,jgdm,gwdm) values(?,?,?)";
		// The count is the number of statements in the batch, not the number of rows inserted.
		count=batchTool(sql,rolestaion);
	}catch(Exception e) 
	{
		e.printStackTrace();
		// Any exception is printed to stderr and reported as 0, so the caller cannot tell a failed
		// batch from an empty one.
		count=0;
	}
	return count;
}

/**
 * 
* @Description: 按机构代码和角色id查询 
* @param @param jgdm:机构代码+:+roleid
* @param @return    绑定岗位列表
* @throws
 */
public List<LdapRolestation> queryRoleStation(String jgdm){
	List<LdapRolestation> list=new ArrayList<LdapRolestation>();
	String param=jgdm;
	if(param==null){
		param="";
	}
	String sql;
	// A null or colon-free argument returns an empty list without running any query.
	if(!param.contains(":")){
		return list;
	}
	String[] params=param.split(":");
	StringBuilder sb= new StringBuilder();
	sb.append("select r.roleid,r.jgdm,r.gwdm,lr.rolename,ld.zwmc,lg.gwmc from ldap_rolestation r");
	sb.append(" inner join ldap_role lr on lr.roleid=r.roleid ");
	sb.append(" inner join ldap_department ld on ld.jgdm=r.jgdm ");
	sb.append(" inner join (select lp.* from ldap_gw_post lp ")
	.append("where lp.ssjg=?) lg on lg.gwdm=r.gwdm");
	sb.append(" where r.jgdm=? and r.roleid=?");
	sql=sb.toString();
	// The values are bound in this order: the subquery's ssjg, then r.jgdm, then r.roleid. For
	// example, "D01:7" binds [D01, D01, 7].
	List<Map<String, Object>> qrs= db.queryForList(sql, new Object[]{params[0], params[0], params[1]});
	Map<String, Object> map;
	LdapRolestation lrs;
	if(qrs!=null && qrs.size()>0){
		for(int i=qrs.size()-1;i>=0;i--){
			map=qrs.get(i);
			lrs=new LdapRolestation();
			// roleid is converted through toString and Long.valueOf, so any numeric type the
			// driver returns works. A null or empty value leaves roleid unset.
			if(map.get("roleid")!=null&&!"".equals(map.get("roleid"))){
				lrs.setRoleid(Long.valueOf(map.get("roleid").toString()));
			}
			lrs.setGwdm((String)map.get("gwdm"));
			lrs.setJgdm((String)map.get("jgdm"));
			lrs.setGwmc((String)map.get("gwmc"));
			lrs.setRolename((String)map.get("rolename"));
			lrs.setZwmc((String)map.get("zwmc"));
			list.add(lrs);
		}
		return list;
	}
	return list;
	
}

/**
 * 
* @Description:删除关系
* @param @param rolestaion
* @param @return    执行数量 
* @throws
 */
public int deleteRoleStation(final List<LdapRolestation> rolestaion){
	int count=0;
	try
	{
		// The placeholder order matches the insert statement, so the same batchTool setter serves
		// both.
		String sql="delete ldap_rolestation where roleid=? and jgdm=? and gwdm=?";
		count=batchTool(sql,rolestaion);
	}catch(Exception e) 
	{
		e.printStackTrace();
		count=0;
	}
	return count;
}
public List<LdapRolestation> queryAllRolestation(){
	// An empty roleid skips the WHERE clause, so every binding is returned.
	return queryRolestationByroleid("");
}

public List<LdapRolestation> queryRolestationByroleid(String roleid){
	String sql;
	StringBuilder sb = new StringBuilder();
	sb.append("select t.*,lr.ROLENAME,ld.ZWMC,lg.GWMC from ldap_rolestation t ");
	sb.append(" inner join ldap_role lr on t.roleid=lr.roleid ");
	sb.append(" inner join ldap_department ld on t.jgdm=ld.jgdm ");
	// The join uses both gwdm and jgdm so that each binding matches the post of its own
	// department.
	sb.append(" inner join ldap_gw_post lg on t.gwdm=lg.gwdm and t.jgdm=lg.ssjg");
	List<Object> params=new ArrayList<Object>();
	if(StringUtils.isNotEmpty(roleid)){
		sb.append(" where t.roleid=?");
		// isNotEmpty checks the untrimmed value, so a roleid of spaces passes the check and binds
		// as an empty string.
		params.add(roleid.trim());
	}
	sql=sb.toString();
	List<Map<String, Object>> list=db.queryForList(sql, params.toArray());
	List<LdapRolestation> maps=new ArrayList<LdapRolestation>();
	LdapRolestation lrt;
	Map<String, Object> map;
	if(list!=null&&list.size()>0){
		for(int i=list.size()-1;i>=0;i--){
			map=list.get(i);
			lrt=new LdapRolestation();
			if(map.get("ROLEID")!=null&&!"".equals(map.get("ROLEID"))){
				lrt.setRoleid(Long.valueOf(map.get("ROLEID").toString()));
			}
			lrt.setJgdm((String)map.get("JGDM"));
			lrt.setGwdm((String)map.get("GWDM"));
			lrt.setRolename((String)map.get("ROLENAME"));
			lrt.setGwmc((String)map.get("GWMC"));
			lrt.setZwmc((String)map.get("ZWMC"));
			maps.add(lrt);
		}
		return maps;
	}
	return maps;
}




/**
 * 
* @Description:批量处理<br>      
* @param @param sql
* @param @return    执行数量
* @throws
 */
private int batchTool(String sql,final List<LdapRolestation> list){
	// The batch has one entry per list element, and setValues is called for each index from 0 to
	// size-1.
	BatchPreparedStatementSetter set = new BatchPreparedStatementSetter() {
		
		@Override
		public int getBatchSize() {
			
			return list.size();
		}
		
		@Override
		public void setValues(PreparedStatement ps, int i) throws SQLException {
			LdapRolestation ros=list.get(i);
			// Positions 1 to 3 must line up with the placeholders of both the insert and the
			// delete statements.
			ps.setLong(1, ros.getRoleid());
			ps.setString(2, ros.getJgdm());
			ps.setString(3, ros.getGwdm());
		}
	};
	int[] size=db.batchUpdate(sql, set);
	// This returns the length of the array from batchUpdate, not the sum of its entries, so a
	// delete batch of three that matches nothing still returns 3.
	return size.length;

}

}
