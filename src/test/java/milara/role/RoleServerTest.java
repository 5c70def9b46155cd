/*
 * Tests RoleServer against the database that StandIns.start prepares. One test takes a single role
 * through save, lookup by key, update, both listings and delete. The other checks that pages hold
 * 19 roles in id order and that the page count rounds up. Role names carry System.nanoTime so each
 * run adds names of its own, which is why the assertions compare against ids read back rather than
 * fixed numbers.
 */
package milara.role;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.StandIns;

public class RoleServerTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * Builds an unsaved Role with only name and memo set; the id is left for saveRole.
	 */
	static Role role(String name, String memo) {
		Role role = new Role();
		role.setRoleName(name);
		role.setMemo(memo);
		return role;
	}

	@Test
	public void roleIsSavedFoundUpdatedAndDeleted() throws Exception {
		RoleServer server = new RoleServer();
		String name = "Clerk" + System.nanoTime();
		assertEquals(1, server.saveRole(role(name, "front desk")));
		List<Role> found = server.getRoleByKey(name);
		assertEquals(1, found.size());
		Role saved = found.get(0);
		// The role just saved is expected to carry the highest id in the table.
		assertEquals(server.getMaxId(), saved.getRoleId());
		assertEquals("front desk", saved.getMemo());
		// getRoleByKey matches the memo as well as the name.
		assertFalse(server.getRoleByKey("front desk").isEmpty());

		saved.setMemo("back office");
		assertEquals(1, server.updateRole(saved));
		// getAllRole is keyed by the id as a string, hence the "" + prefix.
		assertEquals("back office", server.getAllRole().get("" + saved.getRoleId()).getMemo());
		// getAll renders each role as XML with name and memo in CDATA, the memo right after the
		// name.
		assertTrue(server.getAll().contains("<roleName><![CDATA[" + name + "]]></roleName>\n<memo><![CDATA[back office]]>"));

		assertEquals(1, server.deleteRole(saved));
		assertTrue(server.getRoleByKey(name).isEmpty());
	}

	@Test
	public void pagesHoldNineteenRolesInIdOrder() throws Exception {
		RoleServer server = new RoleServer();
		for (int i = 0; i < 20; i++)
			server.saveRole(role("Paged" + System.nanoTime(), "p"));
		// All role ids, sorted, give the order pages must follow; with 20 just saved there are at
		// least 20, so index 19 exists.
		List<Integer> ids = new ArrayList<Integer>();
		for (Role r : server.getAllRole().values())
			ids.add(r.getRoleId());
		Collections.sort(ids);

		List<Role> page1 = server.getRole(1), page2 = server.getRole(2);
		assertEquals(19, page1.size());
		assertEquals(ids.get(0).intValue(), page1.get(0).getRoleId());
		// With 19 roles per page, the 20th in id order (index 19) opens page 2.
		assertEquals(ids.get(19).intValue(), page2.get(0).getRoleId());
		// getXmlRole numbers rows across pages, so the first row of page 2 has rId 20.
		assertTrue(server.getXmlRole(2).contains("<roleId>" + ids.get(19) + "</roleId>\n<rId>20</rId>"));
		// full pages only, then one more role starts a page
		while (server.getCount() % 19 != 0)
			server.saveRole(role("Paged" + System.nanoTime(), "p"));
		// A fresh RoleServer reads the count anew: for example 38 roles give 2 pages, and one more
		// role gives 3.
		assertEquals(server.getCount() / 19, new RoleServer().getPageCount());
		server.saveRole(role("Paged" + System.nanoTime(), "p"));
		assertEquals(server.getCount() / 19 + 1, new RoleServer().getPageCount());
	}
}
