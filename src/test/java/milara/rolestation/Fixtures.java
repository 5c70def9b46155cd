package milara.rolestation;

import milara.role.Role;
import milara.role.RoleServer;
import milara.user.dao.UserDAO;
import milara.user.model.User;
import db.DBUtil;

/** rows the role tests share */
public final class Fixtures {
	/** a role saved through RoleServer: its id */
	public static long role(String name) {
		RoleServer roles = new RoleServer();
		Role role = new Role();
		role.setRoleName(name);
		role.setMemo("");
		roles.saveRole(role);
		// The id is read back as getMaxId right after the save, so this role must be the last one
		// saved.
		return roles.getMaxId();
	}

	/** a department jgdm named zwmc, and posts given as code, name pairs */
	public static void department(String jgdm, String zwmc, String... posts) {
		DBUtil db = DBUtil.getInstance();
		// The columns are code, name, name + " (en)" and the code again; RoleStationServerTest
		// checks the " (en)" form.
		db.update("insert into ldap_department values(?,?,?,?)", new Object[] { jgdm, zwmc, zwmc + " (en)", jgdm });
		// posts must have an even length; an odd count fails on the last code with an index out of
		// bounds.
		for (int i = 0; i < posts.length; i += 2)
			db.update("insert into ldap_gw_post values(?,?,?)", new Object[] { jgdm, posts[i], posts[i + 1] });
	}

	public static LdapRolestation link(long roleid, String jgdm, String gwdm) {
		LdapRolestation link = new LdapRolestation();
		link.setRoleid(roleid);
		link.setJgdm(jgdm);
		link.setGwdm(gwdm);
		return link;
	}

	/** a directory user: cn, sn = name, o = department code, title = user type, employeeType = post code */
	public static void user(String id, String name, String jgdm, String type, String gwdm) {
		User user = new User();
		user.setUserId(id);
		user.setUserName(name);
		user.setO(jgdm);
		user.setUserType(type);
		user.setStation(gwdm);
		// Throwing stops the test at the failed directory write, before it shows up later as a
		// missing user.
		if (!new UserDAO().create(user))
			throw new IllegalStateException(id);
	}
}
