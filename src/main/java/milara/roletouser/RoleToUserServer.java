/*
 * Links users to roles by combining LDAP user searches through UserDAO with the ldap_roletouser
 * table, which is read and written via the shared DBUtil instance. Organization and post names
 * come from OrganizationDAO and RoleStationServer. queryRoleUserByRole lists the saved links and
 * then appends users who are not yet linked. batchUpdate inserts a row for each user whose
 * organization and station match a role station but who has no saved row yet. queryUser copies
 * each User's organization id into onPosition and overwrites it with the organization name, so
 * later methods read the id from getOnPosition.
 */
package milara.roletouser;

import db.DBUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import milara.organization.dao.OrganizationDAO;
import milara.organization.model.Organization;
import milara.rolestation.LdapDepartment;
import milara.rolestation.LdapGwPost;
import milara.rolestation.LdapRolestation;
import milara.rolestation.RoleStationServer;
import milara.user.dao.UserDAO;
import milara.user.model.User;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

public class RoleToUserServer {

	private DBUtil db = DBUtil.getInstance();

	/**
	 * The asterisk is escaped here, so the cn must match exactly. Returns the first match's name,
	 * or an empty string when nothing matches.
	 */
	public String getUserName(String usercode) {
		String filter = "(&";
		filter += "(cn=" + escapeLdapFilter(usercode, false) + "))";
		UserDAO dao = new UserDAO(filter);
		List users = dao.getList();
		if (users != null && users.size() > 0)
			return ((User) users.get(0)).getUserName();
		else
			return "";
	}

	public List<User> queryUser(String jgdm, String gwdm, String grade,
			String roleId){
		StringBuilder sb = new StringBuilder();
		// Only roleId keeps its asterisks, so callers can pass patterns such as *A1*; every other
		// value is matched literally.
		sb.append("(&(title=" + escapeLdapFilter(roleId, true) + ")");
		// A null, empty or "*" organization code adds no clause, so users of every organization
		// match.
		if (jgdm != null && !"*".equals(jgdm) && !"".equals(jgdm)) {
			sb.append("(o=" + escapeLdapFilter(jgdm, false) + ")");
		}
		if (grade != null && !"".equals(grade)) {
			sb.append("(l=" + escapeLdapFilter(grade, false) + ")");
		}
		sb.append(")");
		UserDAO dao = new UserDAO(sb.toString());
		OrganizationDAO orgDao = new OrganizationDAO();
		List list = dao.getList();
		// Entries are changed in place. If the organization lookup returns null, the name becomes
		// an empty string while onPosition still holds the id.
		for (int i = 0; i < list.size(); i++) {
			User user = (User) list.get(i);
			Organization orgObj= orgDao.getOrganizationById(user.getO());
			String orgName = "";
			if(orgObj != null){
				orgName = orgObj.getNameGB();
			}
			user.setOnPosition(user.getO());
			user.setO(orgName);
			list.set(i, user);
		}
		return list;
	}
	
	/**
	 * Wraps the escaped gwdm in asterisks and keeps only users with no ldap_roletouser row for
	 * roleId. Example: gwdm "A1" searches title=*A1*. Each user costs one isExists query.
	 */
	public List<User> queryAllUser(String jgdm,String gwdm,String grade,String roleId){
		List list = new ArrayList();
		
		jgdm = "".equals(jgdm)?"*":jgdm;
		gwdm = "*"+escapeLdapFilter(gwdm, false)+"*";
		List<User> ulist = queryUser(jgdm,"*", grade,gwdm);
		for (int i = 0; i < ulist.size(); i++) {
			String userId = ulist.get(i).getUserId();
			if (!isExists(roleId, userId)) {
				list.add(ulist.get(i));
			}
		}
		return list;
	}

	/**
	 * Replaces each filter-special character with a backslash and two hex digits. Example: "a(b*"
	 * becomes "a\28b\2a", or "a\28b*" when wildcards are kept. Null returns null, which callers
	 * then concatenate as the text "null".
	 */
	private static String escapeLdapFilter(String value, boolean keepWildcards) {
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': out.append("\\5c"); break;
			case '(': out.append("\\28"); break;
			case ')': out.append("\\29"); break;
			case '\0': out.append("\\00"); break;
			case '*': out.append(keepWildcards ? "*" : "\\2a"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Both values are bound as parameters. Any row at all counts as existing.
	 */
	public boolean isExists(String roleid, String userId) {
		StringBuilder sb = new StringBuilder();
		sb.append("select t.roleid");
		sb.append(" from ldap_roletouser t");
		sb.append(" where roleid=? and usercode=? ");
		String sql = sb.toString().trim();
		List rows = db.queryForList(sql, new Object[] { roleid, userId });
		if (rows != null && rows.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * 根据角色id、机构代码筛选已保存的用户和角色，并补充尚未保存的用户岗位
	 */
	public List<LdapRolestation> queryRoleUserByRole(LdapRoletouser rs) {
		List list = new ArrayList();// 返回的list
		// Saved links come first in the result, and unlinked users are appended after them.
		List<LdapRolestation> lrss = queryTotalBean(rs);
		
		list.addAll(lrss);
		List<User> users = queryAllUser("","","","");
		RoleStationServer rss = new RoleStationServer();
		List departmentlist = rss.queryLdapDepartment();
		// Indexed by organization code so each name lookup below is a map hit rather than a list
		// scan.
		Map departments = new HashMap();
		for(int i=0;i<departmentlist.size();i++){
			departments.put(((LdapDepartment)departmentlist.get(i)).getJgdm(),departmentlist.get(i));
		}
		Map gws = rss.queryLdapGwPost(null);
		if (users != null && users.size() > 0) {
			for (User user : users) {
				// A user needs an organization id, a station and a user id, because all three are
				// compared against the saved links and copied into the new row.
				if(StringUtils.isNotEmpty(user.getOnPosition())&&StringUtils.isNotEmpty(user.getStation())&&StringUtils.isNotEmpty(user.getUserId())){
					boolean temp = true;
					// A linear scan for each user, so the cost grows with users times saved links.
					// Appended rows carry no roleid or rolename.
					for(LdapRolestation lrs:lrss){
						if(user.getOnPosition().equals(lrs.getJgdm())&&user.getStation().equals(lrs.getGwdm())&&user.getUserId().equals(lrs.getUsercode())){
							temp = false;
							break;
						}
					}
					if(temp){
						LdapRolestation rolestation = new LdapRolestation();
						rolestation.setJgdm(user.getOnPosition());
						// A missing department or post entry gives an empty name rather than null.
						rolestation.setZwmc(departments.containsKey(user.getOnPosition())?((LdapDepartment)departments.get(user.getOnPosition())).getZwmc():"");
						rolestation.setGwdm(user.getStation());
						rolestation.setGwmc(gws.containsKey(user.getStation())?((LdapGwPost)gws.get(user.getStation())).getGwmc():"");
						rolestation.setUsercode(user.getUserId());
						rolestation.setUsername(user.getUserName());
						list.add(rolestation);
					}
				}
			}
		} else {
			return list;
		}
		return list;
	}

	/**
	 * 根据 已保存的角色和人员数据关系 合并成实体
	 */
	public List<LdapRolestation> queryTotalBean(LdapRoletouser roleuse) {
		List list = new ArrayList();// 返回的list
		List<Object> params = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder();
		sb.append("select t.roleid,t.jgdm,t.gwdm,t.usercode,t.username,lr.rolename");
		sb.append(" from ldap_roletouser t");
		sb.append(" inner join ldap_role lr on t.roleid=lr.roleid where 1=1");
		try{
			// A roleid of 0 adds no role filter. Any exception while testing a condition only
			// drops that condition, so the query still runs.
			if(roleuse.getRoleid()!=0){
				sb.append(" and t.roleid="+roleuse.getRoleid());
			}
		}catch (Exception e){
			
		}
		try{
			if(StringUtils.isNotEmpty(roleuse.getJgdm())){
				sb.append(" and t.jgdm=?");
				params.add(roleuse.getJgdm());
			}
			
		}catch (Exception e){
			
		}
		String sql = sb.toString().trim();
		sql += " order by t.jgdm";
		List rows = db.queryForList(sql, params.toArray());
		if (rows != null && rows.size() > 0) {
			// Rows arrive in ascending jgdm order but are walked from last to first, so the result
			// is in descending jgdm order.
			for (int i = rows.size() - 1; i >= 0; i--) {
				Map map = (Map) rows.get(i);
				// One organization lookup per row; a missing organization leaves zwmc empty.
				OrganizationDAO odao = new OrganizationDAO();
				Organization o = odao.getOrganizationById((String)map.get("jgdm"));
				LdapRolestation rs = new LdapRolestation();
				rs.setRolename(((String)map.get("rolename")));
				rs.setRoleid(Long.valueOf(map.get("roleid").toString()));
				rs.setJgdm(((String)map.get("jgdm")));
				rs.setGwdm(((String)map.get("gwdm")));
				if(o!=null){
					rs.setZwmc(o.getNameGB());
				}else{
					rs.setZwmc("");
				}
				rs.setUsercode((String)map.get("usercode"));
				rs.setUsername(((String)map.get("username")));
				list.add(rs);
			}
		} else {
			return list;
		}
		return list;
	}

	public List<LdapRoletouser> queryLdapRoletouser(String[] jggw) {
		List list = new ArrayList();
		String sql = "";
		Object[] obj = null;
		// jggw is read as {roleid, jgdm, gwdm}; elements past the third are ignored.
		if (jggw.length > 2) {
			sql = "select * from ldap_roletouser where roleid=? and jgdm=? and gwdm=?";
			obj = new Object[] { jggw[0], jggw[1], jggw[2] };
		}
		List roleusers = db.queryForList(sql, obj);
		if (roleusers != null && roleusers.size() > 0) {
			for (int i = roleusers.size() - 1; i >= 0; i--) {
				Map map = (Map) roleusers.get(i);
				LdapRoletouser roleuser = new LdapRoletouser();
				roleuser.setGwdm(((String) map.get("GWDM")));
				roleuser.setJgdm((String) map.get("JGDM"));
				// ROLEID is parsed only when present and non-empty; otherwise the bean keeps its
				// default roleid.
				if(map.get("ROLEID")!=null&&!"".equals(map.get("ROLEID"))){
					roleuser.setRoleid(Long.valueOf(map.get("ROLEID").toString()));
				}
				roleuser.setUsercode(((String) map.get("USERCODE")));
				roleuser.setUsername(((String) map.get("USERNAME")));
				list.add(roleuser);
			}
		} else {
			return list;
		}
		return list;
	}

	/**
	 * values 格式: 用户代码&用户名&机构代码;...-角色id
	 */
	public int saveRoleToUser(String values) {
		int result = 0;
		final List list = new ArrayList();
		try {
			if (values.contains("-")) {
				String[] parts = values.split("-(?=[^-]*$)");// 角色id在最后一个-之后，用户名可含-
				String roleIdText = parts[1];
				// Example: "u1&Li-Na&*;u2&Wang&D01-7" gives role 7 and two entries, [u1, Li-Na, *]
				// and [u2, Wang, D01].
				String[] uses = parts[0].split(";");
				for (String use : uses) {
					// An entry without & returns 0 before anything is inserted. An entry with
					// fewer than three fields throws, and the catch below also turns that into 0.
					if (use.contains("&")) {
						String[] fields = use.split("&");
						LdapRoletouser roleuser = new LdapRoletouser();
						roleuser.setRoleid(Long.valueOf(roleIdText));
						// "*" means no organization and is stored as an empty string.
						roleuser.setJgdm((fields[2].equals("*") ? "" : fields[2]));
						roleuser.setUsercode(fields[0]);
						roleuser.setUsername(fields[1]);
						list.add(roleuser);
					} else {
						return result;
					}
				}

				String sql = "insert into ldap_roletouser(roleid,jgdm,usercode,username) values(?,?,?,?)";
				BatchPreparedStatementSetter set = new BatchPreparedStatementSetter() {

					public int getBatchSize() {
						return list.size();
					}

					public void setValues(PreparedStatement ps, int i) throws SQLException {
						LdapRoletouser ru = (LdapRoletouser) list.get(i);
						ps.setLong(1, ru.getRoleid());
						ps.setString(2, ru.getJgdm());
						ps.setString(3, ru.getUsercode());
						ps.setString(4, ru.getUsername());
					}
				};
				int[] results = db.batchUpdate(sql, set);
				// This counts statements in the batch, one per parsed entry, not rows affected.
				result = results.length;
			} else {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	/**
	 * Each entry deletes every row with its roleid and usercode, whatever the jgdm or gwdm. The
	 * return value is the batch size.
	 */
	public int deleteRoleToUser(List<LdapRoletouser> lrus) {
		String sql = "delete ldap_roletouser where roleid=? and usercode=?";
		// The anonymous setter reads this list lazily during the batch, so the caller must not
		// change it until the call returns.
		final List list = lrus;
		BatchPreparedStatementSetter set = new BatchPreparedStatementSetter() {

			public int getBatchSize() {
				return list.size();
			}

			public void setValues(PreparedStatement ps, int i) throws SQLException {
				LdapRoletouser lru = (LdapRoletouser) list.get(i);
				ps.setLong(1, lru.getRoleid());
				ps.setString(2, lru.getUsercode());

			}
		};

		return db.batchUpdate(sql, set).length;
	}

	/**
	 * Keys join roleid, jgdm, gwdm and usercode without separators, the same key batchUpdate
	 * builds. Example: 7, "D01", "G2", "u1" give "7D01G2u1". Because rows are walked in reverse,
	 * the earliest row wins when keys collide.
	 */
	public Map<String, LdapRoletouser> queryAllRoleToUser() {
		String sql = "select * from ldap_roletouser";
		List list = db.queryForList(sql);
		Map roleusers = new HashMap();
		if (list != null && list.size() > 0) {
			for (int i = list.size() - 1; i >= 0; i--) {
				LdapRoletouser ru = new LdapRoletouser();
				Map map = (Map) list.get(i);
				if(map.get("ROLEID")!=null&&!"".equals(map.get("ROLEID"))){
					ru.setRoleid(Long.valueOf(map.get("ROLEID").toString()));
				}
				ru.setJgdm((String) map.get("JGDM"));
				ru.setGwdm((String) map.get("GWDM"));
				ru.setUsercode((String) map.get("USERCODE"));
				ru.setUsername((String) map.get("USERNAME"));
				roleusers.put((ru.getRoleid().toString()+ru.getJgdm()+ru.getGwdm()+ru.getUsercode()), ru);
			}
		} else {
			return roleusers;
		}
		return roleusers;

	}

	/**
	 * Returns the number of inserted statements, or 0 when no users are found; an empty candidate
	 * list still runs an empty batch.
	 */
	public int batchUpdate(){
		final List list = new ArrayList();
		int a = 0;
		String sql = "insert into ldap_roletouser(roleid,jgdm,gwdm,usercode,username) values(?,?,?,?,?)";
		List<User> users = queryAllUser("","","","");
		RoleStationServer rolestation = new RoleStationServer();
		List<LdapRolestation> list_rs = rolestation.queryAllRolestation();
		// Loaded once so each user-station pair is checked with one map lookup instead of a query.
		Map roleusers = queryAllRoleToUser();
		if (users != null && users.size() > 0) {
			for (User user:users) {
				if(StringUtils.isNotEmpty(user.getOnPosition())){
					for (LdapRolestation station:list_rs) {
						if(StringUtils.isNotEmpty(user.getStation())&&user.getOnPosition().equals(station.getJgdm())&&user.getStation().equals(station.getGwdm())){
							// Must match the key order of queryAllRoleToUser, or every pair looks
							// unsaved. The break means each user gets at most one new row per
							// call, for the first matching station without one.
							String rsid = station.getRoleid().toString()+station.getJgdm()+station.getGwdm()+user.getUserId();
							LdapRoletouser lru = (LdapRoletouser)roleusers.get(rsid);
							if(lru==null){
								lru = new LdapRoletouser();
								lru.setRoleid(station.getRoleid());
								lru.setJgdm(station.getJgdm());
								lru.setGwdm(station.getGwdm());
								lru.setUsercode(user.getUserId());
								lru.setUsername(user.getUserName());
								list.add(lru);
								break;
							}
						}
					}
				}
			}
			BatchPreparedStatementSetter set = new BatchPreparedStatementSetter() {
				
				public int getBatchSize() {
					return list.size();
				}
				
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					LdapRoletouser ru = (LdapRoletouser)list.get(i);
					ps.setLong(1, ru.getRoleid());
					ps.setString(2, ru.getJgdm());
					ps.setString(3, ru.getGwdm());
					ps.setString(4, ru.getUsercode());
					ps.setString(5, ru.getUsername());
				}
			};
			int[] size = db.batchUpdate(sql, set);
			a = size.length;
			return a;
		}else{
			return a;
		}
		
	}
}
