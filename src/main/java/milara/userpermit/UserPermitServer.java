/*
 * Reads role and permission data from relational tables through the shared DBUtil instance, and
 * searches directory users through UserDAO with an LDAP filter. Each table-backed method maps
 * result rows into new LdapRolestation objects. It walks the rows from last to first, so the
 * returned list is in the reverse of the query's order. queryUserByTitle instead returns UserDAO's
 * list directly. The only state kept between calls is the DBUtil handle.
 */
package milara.userpermit;

import db.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import milara.rolestation.LdapRolestation;
import milara.roletouser.LdapRoletouser;
import milara.user.dao.UserDAO;
import milara.user.model.User;

import org.apache.commons.lang.StringUtils;
import org.springframework.ldap.core.LdapEncoder;

public class UserPermitServer {

	private DBUtil db_2 = DBUtil.getInstance();
	
	/**
	 * 通过授权，查找用户权限
	 * @param station 实例对象
	 * @return
	 */
	public List<LdapRolestation> queryBystation(LdapRolestation station){
		
		List<LdapRolestation> list = new ArrayList<LdapRolestation>();
		
		//在授权表中查找，确保是授权后才有URL
		//**************************************************
		String sql = "select count(*) from ldap_rolestation where roleid=? and jgdm=? and gwdm=?";
		Object[] param = {station.getRoleid(),station.getJgdm(),station.getGwdm()};
		// Menu rows are read only when this exact roleid, jgdm and gwdm triple is present in
		// ldap_rolestation. If the count is zero, the method returns an empty list.
		int result = db_2.queryForInt(sql, param);
		
		if(result>0){
			sql = "select * from ldap_rolemenu t inner join registerserver r on t.app_id=r.app_id  where t.roleid=?";
			List rms = db_2.queryForList(sql, new Object[]{station.getRoleid()});
			if(rms!=null&&rms.size()>0){
				// Each menu row yields one entry that copies the caller's station fields and takes
				// its url from the joined app_name. A null or empty result falls through to the
				// empty list.
				for(int i = rms.size()-1;i>=0;i--){
					Map map = (Map) rms.get(i);
					LdapRolestation lrs = new LdapRolestation();
					lrs.setRoleid(station.getRoleid());
					lrs.setJgdm(station.getJgdm());
					lrs.setGwdm(station.getGwdm());
					lrs.setZwmc(station.getZwmc());
					lrs.setGwmc(station.getGwmc());
					lrs.setRolename(station.getRolename());
					lrs.setUrl((String)map.get("app_name"));
					
					list.add(lrs);
				}
				
				return list;
			}
		}
		
		return list;
	}
	
	/**
	 * 按条件查询老师
	 * @param cn 老师基本信息对象
	 * @return
	 */
	public List<User> queryUserByTitle(LdapRoletouser cn){
		StringBuilder sb = new StringBuilder();
		// The filter always requires title=TEA. With no optional criteria it closes as
		// "(&(title=TEA))". Each value is filter-encoded before it goes inside the wildcards, so a
		// usercode of "a*b" becomes "(cn=*a\2ab*)" and matches a literal asterisk.
		sb.append("(&(title=TEA)");
		
		if(StringUtils.isNotEmpty(cn.getUsercode())){
			sb.append("(cn=*").append(LdapEncoder.filterEncode(cn.getUsercode())).append("*)");
		}
		
		if(StringUtils.isNotEmpty(cn.getJgdm())){
			sb.append("(o=*").append(LdapEncoder.filterEncode(cn.getJgdm())).append("*)");
		}
		if(StringUtils.isNotEmpty(cn.getGwdm())){
			sb.append("(employeeType=*").append(LdapEncoder.filterEncode(cn.getGwdm())).append("*)");
		}
		
		sb.append(")");
		
		UserDAO dao = new UserDAO(sb.toString());
		return dao.getList();
	}
	
	/**
	 * 根据用户编码，查用户权限
	 * @param userid 用户编码
	 * @return
	 */
	public List<LdapRolestation> queryUserPermitByUserId(String userid){
		List<LdapRolestation> list = new ArrayList<LdapRolestation>();
		StringBuilder sb = new StringBuilder();
		// Inner joins drop any assignment that lacks a matching role, department, post or
		// registered app. The post must match on both gwdm and ssjg. One assignment gives one row
		// per app in its role's menu.
		sb.append("select t.*,lr.rolename,ld.zwmc,lg.gwmc,lm.app_id,rs.app_name from ldap_roletouser t ");
		sb.append(" inner join ldap_role lr on t.roleid=lr.roleid ");
		sb.append(" inner join ldap_department ld on t.jgdm=ld.jgdm ");
		sb.append(" inner join ldap_gw_post lg on t.gwdm=lg.gwdm and t.jgdm=lg.ssjg ");
		sb.append(" inner join ldap_rolemenu lm on t.roleid=lm.roleid");
		sb.append(" inner join registerserver rs on lm.app_id=rs.app_id");
		sb.append(" where t.usercode=?");
		
		String sql = sb.toString();
		List ups = db_2.queryForList(sql, new Object[]{userid});
		if(ups!=null&&ups.size()>0){
			// Only the role name, zwmc, gwmc and app name are copied. The ids stay unset in each
			// entry.
			for(int i = ups.size()-1;i>=0;i--){
				Map map = (Map) ups.get(i);
				LdapRolestation lrs = new LdapRolestation();
				lrs.setRolename((String)map.get("rolename"));
				lrs.setZwmc((String)map.get("zwmc"));
				lrs.setGwmc((String)map.get("gwmc"));
				lrs.setUrl((String)map.get("app_name"));
				
				list.add(lrs);
			}
			
			return list;
		}
		
		return list;
	}
	/**
	 * 通过角色分配查询某个角色有哪些单位，角色有哪些权限
	 * @param roleid 角色编码
	 * @return
	 */
	public List<LdapRolestation> queryUserPermitByRole(String roleid){
		List<LdapRolestation> list = new ArrayList<LdapRolestation>();
		StringBuilder sb = new StringBuilder();
		sb.append("select t.roleid,t.jgdm,lr.rolename,lm.app_id,rg.app_name,ld.zwmc,lg.gwmc");
		sb.append(" from ldap_rolestation t ");
		sb.append(" inner join ldap_role lr on t.roleid=lr.roleid ");
		sb.append(" inner join ldap_rolemenu lm on t.roleid=lm.roleid ");
		sb.append(" inner join registerserver rg on lm.app_id=rg.app_id");
		sb.append(" inner join ldap_department ld on t.jgdm=ld.jgdm ");
		sb.append(" inner join ldap_gw_post lg on t.jgdm=lg.ssjg and t.gwdm=lg.gwdm");
		// Rows come back sorted by jgdm, but the descending loop below reverses them. The list
		// therefore ends up in descending jgdm order.
		sb.append(" where t.roleid=? order by t.jgdm");
		
		String sql = sb.toString();
		
		List ups = db_2.queryForList(sql, new Object[]{roleid});
		if(ups!=null&&ups.size()>0){
			for(int i = ups.size()-1;i>=0;i--){
				Map map = (Map) ups.get(i);
				LdapRolestation lrs = new LdapRolestation();
				lrs.setRolename((String)map.get("rolename"));
				lrs.setZwmc((String)map.get("zwmc"));
				lrs.setGwmc((String)map.get("gwmc"));
				// Unlike queryUserPermitByUserId, this method also copies jgdm from each row.
				lrs.setJgdm((String)map.get("jgdm"));
				lrs.setUrl((String)map.get("app_name"));
				
				list.add(lrs);
			}
			
			return list;
		}
		
		return list;
	}
}
