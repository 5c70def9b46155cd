/*
 * Seeds one app system, two groups and two menus in the shared database, then calls two servlets
 * and compares their whole output. GetUserAppRoleTreeServlet gives an XML tree of one group's
 * menus, and GetUserSysRoleInfoServlet gives the role list of the user. All seeded keys share one
 * nanoTime suffix, so the rows of one run belong together and do not collide with rows left in the
 * same in-memory database by earlier runs.
 */
package milara.user.ui;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import db.DBUtil;
import testsupport.StandIns;

public class UserAppRoleTest {
	private static String app, g1, g2, m1, m2;

	/** an app system with two groups of the user; the first group's menus name one unknown menu */
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
		String n = "" + System.nanoTime();
		app = "APP" + n; g1 = "G1" + n; g2 = "G2" + n; m1 = "M1" + n; m2 = "M2" + n;
		DBUtil db = DBUtil.getInstance();
		// The id is one above the current maximum, and 1 when the table is empty, because coalesce
		// turns the null max into 0.
		db.update("insert into appsystem(id_,code_,name,nameshort) select coalesce(max(id_),0)+1,?,'Teaching','TCH' from appsystem",
				new Object[] { app });
		// The menu list names m1, then gone (an id with no TUIA_MENUINFO row), then m2. The
		// expected tree shows only Grades then Courses, so the unknown id is skipped and the order
		// is kept.
		db.update("insert into TUIA_SYS_GROUPRIGHT values(?,?,'Teachers',?)", new Object[] { app, g1, m1 + ";gone;" + m2 });
		db.update("insert into TUIA_SYS_GROUPRIGHT values(?,?,'Deans','')", new Object[] { app, g2 });
		db.update("insert into TUIA_MENUINFO values(?,'Grades')", new Object[] { m1 });
		db.update("insert into TUIA_MENUINFO values(?,'Courses')", new Object[] { m2 });
		db.update("insert into TUIA_GROUPUSER values(?,?,?)", new Object[] { "u" + n, app, g1 + ";" + g2 });
	}

	@Test
	public void appRoleTreeListsTheGroupsMenus() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new GetUserAppRoleTreeServlet().doGet(StandIns.request("appid", app, "roleid", g1), response);
		assertEquals("<?xml version=\"1.0\" encoding=\"gb2312\"?>\n<TreeNode>\n    <TreeNode text=\"TCH\">\n"
				+ "         <TreeNode text=\"Teachers\">\n              <TreeNode text=\"Grades\" />\n"
				+ "              <TreeNode text=\"Courses\" />\n         </TreeNode>\n    </TreeNode>\n</TreeNode>",
				response.getContentAsString().trim());
		response = new MockHttpServletResponse();
		new GetUserAppRoleTreeServlet().doGet(StandIns.request("appid", app), response);
		// Without a roleid the tree is empty. The XML declaration is cut off first so that only
		// the element body is compared.
		assertEquals("<TreeNode>\n</TreeNode>", response.getContentAsString().trim().replaceFirst("^<\\?.*\\?>\n", ""));
	}

	@Test
	public void sysRoleInfoListsEveryGroupOfTheUser() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// g1 is "G1" plus the suffix, so substring(2) gives the suffix back, and the id matches
		// the user seeded as "u" plus that suffix.
		new GetUserSysRoleInfoServlet().doGet(StandIns.request("userid", "u" + g1.substring(2)), response);
		String xml = response.getContentAsString();
		String role = "   <role>\n         <rId><![CDATA[%d]]></rId>\n         <appname><![CDATA[TCH]]></appname>\n"
				+ "         <rolename><![CDATA[%s]]></rolename>\n         <app_id><![CDATA[" + app + "]]></app_id>\n"
				+ "         <role_id><![CDATA[%s]]></role_id>\n   </role>\n";
		// rId counts 1 and 2 in the order the user's group list names g1 and g2.
		assertEquals("<xml id=\"RoleList\">\n<RoleGroup>\n" + String.format(role, 1, "Teachers", g1)
				+ String.format(role, 2, "Deans", g2) + "</RoleGroup>\n</xml>", xml.trim());
	}
}
