/*
 * Builds a department with its posts, a role linked to one post, an app registered to that role
 * and a user holding the role. It then checks UserPermitServer's lookups by station, by user id
 * and by role, and its teacher search by organisation and post. show flattens each result into one
 * string, so every assertion compares the whole list in order.
 */
package milara.userpermit;

import static org.junit.Assert.*;

import java.util.List;

import milara.rolemenu.RoleMenuServer;
import milara.rolestation.Fixtures;
import milara.rolestation.LdapRolestation;
import milara.rolestation.RoleStationServer;
import milara.roletouser.LdapRoletouser;
import milara.user.model.User;

import org.junit.BeforeClass;
import org.junit.Test;

import db.DBUtil;
import testsupport.StandIns;

public class UserPermitServerTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * Each permit becomes rolename|zwmc|gwmc|jgdm|url followed by a semicolon. An empty list gives
	 * the empty string, and a null field prints as null.
	 */
	private static String show(List<LdapRolestation> permits) {
		StringBuilder sb = new StringBuilder();
		for (LdapRolestation p : permits)
			sb.append(p.getRolename()).append('|').append(p.getZwmc()).append('|').append(p.getGwmc()).append('|')
					.append(p.getJgdm()).append('|').append(p.getUrl()).append(';');
		return sb.toString();
	}

	@Test
	public void permissionsByStationUserAndRole() throws Exception {
		String n = "" + System.nanoTime(), d = "U" + n, post = "W" + n, app = "APP" + n;
		Fixtures.department(d, "Library" + n, post, "Librarian", "X" + n, "Guard");
		long rid = Fixtures.role("Lib" + n);
		new RoleStationServer().saveRoleStation(java.util.Arrays.asList(Fixtures.link(rid, d, post)));
		DBUtil db = DBUtil.getInstance();
		db.update("insert into registerserver values(?,?,'http://lib/','1')", new Object[] { app, "Catalogue" + n });
		// The app and the role id are joined with & into the one argument.
		new RoleMenuServer().saveRoleMenu1(app + "&" + rid);
		db.update("insert into ldap_roletouser values(?,?,?,?,'Lee')", new Object[] { "" + rid, d, post, "l" + n });

		LdapRolestation station = Fixtures.link(rid, d, post);
		station.setZwmc("Library" + n);
		station.setGwmc("Librarian");
		station.setRolename("Lib" + n);
		String permit = "Lib" + n + "|Library" + n + "|Librarian|";
		assertEquals(permit + d + "|Catalogue" + n + ";", show(new UserPermitServer().queryBystation(station)));
		// X plus the suffix is a post code never linked to the role, so the lookup yields no
		// permits.
		station.setGwdm("X" + n);
		assertEquals("", show(new UserPermitServer().queryBystation(station)));

		// Looked up by user id, the jgdm field is left unset and prints as null, where the station
		// and role lookups give the department code.
		assertEquals(permit + "null|Catalogue" + n + ";", show(new UserPermitServer().queryUserPermitByUserId("l" + n)));
		assertEquals(permit + d + "|Catalogue" + n + ";", show(new UserPermitServer().queryUserPermitByRole("" + rid)));
		assertEquals("", show(new UserPermitServer().queryUserPermitByUserId("nobody" + n)));
	}

	@Test
	public void teachersAreFoundByCodeOrgAndPost() throws Exception {
		String n = "" + System.nanoTime();
		Fixtures.department("O" + n, "Office" + n, "P" + n, "Porter");
		Fixtures.user("t" + n, "Tom", "O" + n, "TEA", "P" + n);
		Fixtures.user("s" + n, "Sam", "O" + n, "STU", "P" + n);
		LdapRoletouser filter = new LdapRoletouser();
		filter.setJgdm("O" + n);
		filter.setGwdm("P" + n);
		List<User> found = new UserPermitServer().queryUserByTitle(filter);
		assertEquals(1, found.size());
		assertEquals("t" + n + "|Tom", found.get(0).getUserId() + "|" + found.get(0).getUserName());
		// Adding the student's code as a filter leaves nothing: the first query showed only the
		// TEA user passes, and the code excludes that teacher.
		filter.setUsercode("s" + n);
		assertTrue(new UserPermitServer().queryUserByTitle(filter).isEmpty());
	}
}
