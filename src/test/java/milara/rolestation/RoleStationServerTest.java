/*
 * Tests RoleStationServer's links between a role and the posts (gwdm) of a department (jgdm), and
 * its department and post listings. Rows come from Fixtures with nanoTime suffixes, and codes and
 * names hold apostrophes, so the quoting in the server's queries is exercised. Several lookups
 * take a "jgdm:roleid" string, and the part after the colon narrows the result to one role.
 */
package milara.rolestation;

import static milara.rolestation.Fixtures.link;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import milara.organization.dao.OrganizationDAO;
import milara.roletouser.LdapRoletouser;
import milara.roletouser.TotalBean;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.StandIns;

public class RoleStationServerTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * Flattens each link to one string of its codes and joined names so that sets of links compare
	 * regardless of row order.
	 */
	private static TreeSet<String> rows(List<LdapRolestation> links) {
		TreeSet<String> rows = new TreeSet<String>();
		for (LdapRolestation l : links)
			rows.add(l.getRoleid() + "|" + l.getRolename() + "|" + l.getJgdm() + "|" + l.getZwmc() + "|" + l.getGwdm() + "|" + l.getGwmc());
		return rows;
	}

	@Test
	public void stationsAreLinkedListedAndUnlinked() throws Exception {
		// a department code with an apostrophe
		String n = "" + System.nanoTime(), d = "D'" + n, p1 = "P1" + n, p2 = "P2" + n, p3 = "P3" + n;
		Fixtures.department(d, "Physics" + n, p1, "Lecturer", p2, "Secretary", p3, "Porter");
		long rid = Fixtures.role("Staff" + n);
		RoleStationServer server = new RoleStationServer();

		assertEquals(2, server.saveRoleStation(Arrays.asList(link(rid, d, p1), link(rid, d, p2))));
		String row = rid + "|Staff" + n + "|" + d + "|Physics" + n + "|";
		TreeSet<String> both = new TreeSet<String>(Arrays.asList(row + p1 + "|Lecturer", row + p2 + "|Secretary"));
		// A "department:roleid" key selects that role's links in that department.
		assertEquals(both, rows(server.queryRoleStation(d + ":" + rid)));
		// Looking up by role id alone finds the same two links.
		assertEquals(both, rows(server.queryRolestationByroleid("" + rid)));
		assertTrue(rows(server.queryAllRolestation()).containsAll(both));
		// Without the ":roleid" part nothing matches.
		assertTrue(server.queryRoleStation(d).isEmpty());
		// posts of the department, and those not yet linked to the role
		assertEquals(new TreeSet<String>(Arrays.asList(p1, p2, p3)), new TreeSet<String>(server.queryLdapGwPost(d).keySet()));
		// With a role added, only the posts not yet linked to it remain, here p3.
		java.util.Map<String, LdapGwPost> free = server.queryLdapGwPost(d + ":" + rid);
		// A key set prints as "[code]", so joining it with the name gives "[P3…]Porter".
		assertEquals("[" + p3 + "]Porter", free.keySet() + free.get(p3).getGwmc());

		assertEquals(1, server.deleteRoleStation(Arrays.asList(link(rid, d, p1))));
		assertEquals(new TreeSet<String>(Arrays.asList(row + p2 + "|Secretary")), rows(server.queryRoleStation(d + ":" + rid)));
	}

	@Test
	public void departmentsAndPostsAreListed() throws Exception {
		// a code and a name (the search key) with an apostrophe
		String n = "" + System.nanoTime(), d = "E'" + n, p = "Q" + n;
		Fixtures.department(d, "O'Neil" + n, p, "Technician");
		RoleStationServer server = new RoleStationServer();
		// LdapRoletouser serves as the filter: department and post code pick one department-post
		// pair.
		LdapRoletouser filter = new LdapRoletouser();
		filter.setJgdm(d);
		filter.setGwdm(p);
		List<TotalBean> found = server.queryDepartStation(filter);
		assertEquals(1, found.size());
		assertEquals("O'Neil" + n + "|Technician", found.get(0).getDepart().getZwmc() + "|" + found.get(0).getGw().getGwmc());

		// Searched by name, the result is keyed by department code.
		LdapDepartment dep = server.queryDatabaseDepartment("O'Neil" + n).get(d);
		assertEquals("O'Neil" + n + " (en)|" + d, dep.getYwmc() + "|" + dep.getDm());
		// OrganizationDAO keeps the department tree once per JVM
		OrganizationDAO.stringlist = null;
		boolean listed = false;
		for (LdapDepartment each : server.queryLdapDepartment())
			listed |= (d + "=O'Neil" + n).equals(each.getJgdm() + "=" + each.getZwmc());
		assertTrue(listed);
	}
}
