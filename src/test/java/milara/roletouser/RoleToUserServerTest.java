package milara.roletouser;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import milara.organization.dao.OrganizationDAO;
import milara.rolestation.Fixtures;
import milara.rolestation.LdapRolestation;
import milara.rolestation.RoleStationServer;
import milara.user.model.User;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.StandIns;

public class RoleToUserServerTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * A null usercode in the filter asks for all users of the role.
	 */
	private static LdapRoletouser of(long roleid, String usercode) {
		LdapRoletouser ru = new LdapRoletouser();
		ru.setRoleid(roleid);
		ru.setUsercode(usercode);
		return ru;
	}

	private static TreeSet<String> rows(List<LdapRolestation> links) {
		TreeSet<String> rows = new TreeSet<String>();
		for (LdapRolestation l : links)
			rows.add(l.getRoleid() + "|" + l.getRolename() + "|" + l.getJgdm() + "|" + l.getZwmc() + "|" + l.getUsercode() + "|" + l.getUsername());
		return rows;
	}

	@Test
	public void usersAreLinkedListedAndUnlinked() throws Exception {
		String n = "" + System.nanoTime(), d = "D" + n;
		Fixtures.department(d, "History" + n);
		long rid = Fixtures.role("Tutor" + n);
		RoleToUserServer server = new RoleToUserServer();

		// code&name&org;...-roleid, * for no org; a name with a hyphen
		assertEquals(2, server.saveRoleToUser("a" + n + "&Ann-Marie&" + d + ";b" + n + "&Bob&*-" + rid));
		// The save split its argument at the last '-' for the role id, and each entry at '&', so
		// "Ann-Marie" stayed whole.
		String role = rid + "|Tutor" + n + "|";
		// Bob's "*" leaves the department code and name empty in his row.
		assertEquals(new TreeSet<String>(Arrays.asList(role + d + "|History" + n + "|a" + n + "|Ann-Marie", role + "||b" + n + "|Bob")),
				rows(server.queryTotalBean(of(rid, null))));
		LdapRoletouser byOrg = of(rid, null);
		byOrg.setJgdm(d);
		assertEquals(1, server.queryTotalBean(byOrg).size());
		assertTrue(server.isExists("" + rid, "a" + n));
		// The key joins role id, department code, a field that is null here, and user code; for
		// example, rid 7 and D5 give "7D5nulla5".
		assertTrue(server.queryAllRoleToUser().containsKey(rid + d + "nulla" + n));

		assertEquals(1, server.deleteRoleToUser(Arrays.asList(of(rid, "a" + n))));
		assertFalse(server.isExists("" + rid, "a" + n));
		assertEquals(1, server.queryTotalBean(of(rid, null)).size());

		// malformed: no role id, a user without name and org, a role id that is no number
		for (String bad : new String[] { "c" + n + "&Cid&" + d, "c" + n + "-" + rid, "c" + n + "&Cid-" + rid, "c" + n + "&Cid&" + d + "-x" })
			assertEquals(0, server.saveRoleToUser(bad));
		// Each malformed string saved 0 rows, so c never got the role.
		assertFalse(server.isExists("" + rid, "c" + n));
	}

	@Test
	public void directoryUsersAreFoundAndFilledFromStations() throws Exception {
		String n = "" + System.nanoTime(), d = "F" + n, post = "L" + n;
		Fixtures.department(d, "Music" + n, post, "Lecturer", "K" + n, "Keeper");
		long rid = Fixtures.role("Teaching" + n);
		new RoleStationServer().saveRoleStation(Arrays.asList(Fixtures.link(rid, d, post)));
		Fixtures.user("m" + n, "Mia", d, "TEA", post);
		Fixtures.user("k" + n, "Kai", d, "STU", "K" + n);
		OrganizationDAO.stringlist = null; // the departments are read once per JVM; another test may have read them
		RoleToUserServer server = new RoleToUserServer();

		assertEquals("Mia", server.getUserName("m" + n));
		assertEquals("", server.getUserName("nobody" + n));
		// by org and user type; o shows the org name, onPosition its code
		List<User> found = server.queryUser(d, "*", "", "TEA");
		// Of Mia (TEA) and Kai (STU), only Mia matches the user type.
		assertEquals(1, found.size());
		assertEquals("m" + n + "|Music" + n + "|" + d, found.get(0).getUserId() + "|" + found.get(0).getO() + "|" + found.get(0).getOnPosition());
		assertEquals(2, server.queryAllUser(d, "", "", "").size());
		// A second argument of "TE" narrows the two department users to one.
		assertEquals(1, server.queryAllUser(d, "TE", "", "").size());

		// users not linked to the role yet come with their department's name
		assertTrue(rows(server.queryRoleUserByRole(of(rid, null))).contains("null|null|" + d + "|Music" + n + "|k" + n + "|Kai"));
		// the user on the role's station gets the role, once
		assertTrue(server.batchUpdate() >= 1);
		server.batchUpdate();
		List<LdapRoletouser> filled = server.queryLdapRoletouser(new String[] { "" + rid, d, post });
		assertEquals(1, filled.size());
		assertEquals("m" + n + "|Mia", filled.get(0).getUsercode() + "|" + filled.get(0).getUsername());
		// With the role id as the last argument, queryAllUser leaves out users who already hold
		// the role.
		List<User> left = server.queryAllUser(d, "", "", "" + rid);
		assertEquals("k" + n, left.get(0).getUserId());
		assertEquals(1, left.size());
		assertFalse(server.isExists("" + rid, "k" + n));

		// a saved user is listed once; a user whose department and post are in no table is listed too
		Fixtures.user("x" + n, "Xia", "Z" + n, "STU", "Y" + n);
		// The Z and Y codes are in neither ldap_department nor ldap_gw_post.
		List<LdapRolestation> listed = server.queryRoleUserByRole(of(rid, null));
		int mia = 0;
		for (LdapRolestation l : listed)
			mia += ("m" + n).equals(l.getUsercode()) ? 1 : 0;
		assertEquals(1, mia);
		// Such a user is listed with an empty department name.
		assertTrue(rows(listed).contains("null|null|Z" + n + "||x" + n + "|Xia"));
	}
}
