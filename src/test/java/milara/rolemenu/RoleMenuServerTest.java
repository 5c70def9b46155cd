/*
 * Tests RoleMenuServer, which links a role to sources given as "sources&roleid", with the sources
 * split on ';'. One test links menus and systems, lists linked and unlinked ones, builds a user's
 * menu through ldap_roletouser and unlinks again. The other loads RoleMenuServer from a folder
 * whose path holds a space and checks that queryNoSet still finds the menu tree. Both rely on the
 * tree.xml copy that start writes and removeTree deletes.
 */
package milara.rolemenu;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import milara.rolestation.Fixtures;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import db.DBUtil;
import testsupport.StandIns;

public class RoleMenuServerTest {
	/**
	 * Copy of the web root's menu tree, written by start and removed by removeTree; the second
	 * test copies it again.
	 */
	private static File tree;

	/**
	 * queryNoSet reads is/Xtree/tree.xml from the part of its code source before
	 * WEB-INF (the web root); outside a web application that is the classes folder,
	 * so the web root's tree is put there for the test.
	 */
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
		String root = RoleMenuServer.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		// When the path holds no WEB-INF, split returns the whole path, so the tree lands under
		// the classes folder itself.
		tree = new File(root.split("WEB-INF")[0] + "is/Xtree/tree.xml");
		// mkdirs creates is/Xtree when absent so the copy can succeed.
		tree.getParentFile().mkdirs();
		Files.copy(new File("src/main/webapp/is/Xtree/tree.xml").toPath(), tree.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@AfterClass
	public static void removeTree() {
		// File.delete removes only empty folders, so the file goes first, then Xtree, then is; a
		// folder still holding other files stays.
		tree.delete();
		tree.getParentFile().delete();
		tree.getParentFile().getParentFile().delete();
	}

	/**
	 * Checks that every link carries the role's id and name, then returns the app ids sorted so
	 * the comparison ignores row order.
	 */
	private static List<String> appIds(List<RoleMenu> links, String roleid, String rolename) {
		List<String> ids = new ArrayList<String>();
		for (RoleMenu link : links) {
			assertEquals(roleid + rolename, link.getRoleid() + link.getRolename());
			ids.add(link.getApp_id());
		}
		java.util.Collections.sort(ids);
		return ids;
	}

	@Test
	public void menusAndSystemsAreLinkedListedAndUnlinked() throws Exception {
		// Fixtures.role returns the new role's id; it is kept as a string because the server takes
		// string arguments.
		String name = "Registrar" + System.nanoTime(), rid = "" + Fixtures.role(name);
		RoleMenuServer server = new RoleMenuServer();

		// roles&sources: menus (type 0), one source and several
		assertEquals(1, server.saveRoleMenu1("userlist&" + rid));
		// The answer is the number of sources linked: two for "usernew;appsys".
		assertEquals(2, server.saveRoleMenu1("usernew;appsys&" + rid));
		assertEquals(Arrays.asList("appsys", "userlist", "usernew"), appIds(server.queryHasSet(rid), rid, name));
		// Tree menus not yet linked, in the tree's order; the three linked ones are absent.
		assertEquals(Arrays.asList("userinitpwd", "certlist", "crllist"), server.queryNoSet(rid));

		// app systems (type 1)
		assertEquals(1, server.saveRoleMenu("sysA&" + rid));
		assertEquals(2, server.saveRoleMenu("sysB;sysC&" + rid));
		assertEquals(Arrays.asList("sysA", "sysB", "sysC"), appIds(server.querySysHasSet(rid), rid, name));
		// Linking systems leaves the menu list at three.
		assertEquals(3, server.queryHasSet(rid).size());

		String user = "u" + System.nanoTime();
		// Inserted directly so setMenuTree can reach the role through the user's code.
		DBUtil.getInstance().update("insert into ldap_roletouser(roleid,usercode) values(?,?)", new Object[] { rid, user });
		// The linked menu ids come back joined by ';' in an order the test does not rely on, hence
		// the sort.
		String[] menu = server.setMenuTree(user).split(";");
		Arrays.sort(menu);
		assertEquals(Arrays.asList("appsys", "userlist", "usernew"), Arrays.asList(menu));
		assertEquals("", server.setMenuTree("nobody"));

		// deleteRoleMenu unlinks menus and systems alike: usernew is a menu, sysB a system, and
		// both count.
		assertEquals(2, server.deleteRoleMenu("usernew;sysB&" + rid));
		assertEquals(1, server.deleteRoleMenu("sysC&" + rid));
		assertEquals(Arrays.asList("appsys", "userlist"), appIds(server.queryHasSet(rid), rid, name));
		assertEquals(Arrays.asList("sysA"), appIds(server.querySysHasSet(rid), rid, name));
		// asked again of the same server
		assertEquals(Arrays.asList("usernew", "userinitpwd", "certlist", "crllist"), server.queryNoSet(rid));
	}

	@Test
	public void unlinkedMenusAreFoundUnderAFolderWithASpace() throws Exception {
		// The folder name "web root" holds a space, which the code source URL's path spells as
		// %20; the test passes only if queryNoSet still reads the tree there.
		File classes = new File("target/web root/WEB-INF/classes"), server = new File(classes, "milara/rolemenu/RoleMenuServer.class");
		new File("target/web root/is/Xtree").mkdirs();
		server.getParentFile().mkdirs();
		Files.copy(tree.toPath(), new File("target/web root/is/Xtree/tree.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The compiled RoleMenuServer is copied under WEB-INF/classes so that its code source lies
		// inside this web root.
		Files.copy(new File(RoleMenuServer.class.getResource("RoleMenuServer.class").toURI()).toPath(), server.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// RoleMenuServer loaded from the web root's classes, the rest as usual
		ClassLoader web = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				return name.equals(RoleMenuServer.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
			}
		};
		// Reached by reflection, since the loaded class differs from the RoleMenuServer the test
		// was compiled against.
		Object menus = web.loadClass(RoleMenuServer.class.getName()).newInstance();
		// Role "0" has no links here, so all six tree menus come back in tree order.
		assertEquals(Arrays.asList("userlist", "usernew", "userinitpwd", "appsys", "certlist", "crllist"),
				menus.getClass().getMethod("queryNoSet", String.class).invoke(menus, "0"));
	}
}
