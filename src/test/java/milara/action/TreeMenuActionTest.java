/*
 * Checks TreeMenuAction's answer for the session user. With opttype=getuser it answers the user's
 * name joined to the id. Otherwise it answers the ';'-separated menu codes that the user's roles
 * reach, including parents of the granted menus. Setup creates two user rows, ties one to a fresh
 * role and grants that role two menus. The expected four codes therefore include two that were
 * never granted directly.
 */
package milara.action;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import milara.rolemenu.RoleMenuServer;
import milara.roletouser.RoleToUserServer;
import milara.user.dao.UserDAO;
import milara.user.model.User;
import testsupport.StandIns;

public class TreeMenuActionTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/** the signed-in user as the CAS filter leaves it; the web root is the project's src/main/webapp */
	private static String menu(String user, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		// With a null user no session attribute is set, and the test expects an empty answer for
		// that case.
		if (user != null)
			request.getSession().setAttribute("edu.yale.its.tp.cas.client.filter.user", user);
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertNull(new TreeMenuAction().execute(StandIns.mapping(), null, request, response));
		return response.getContentAsString();
	}

	@Test
	public void userNameAndMenuWithParents() throws Exception {
		String code = "tm" + System.nanoTime();
		// For a non-negative nanoTime the role id lies in 1000000000..1999999999, which fits in an
		// int.
		int roleid = 1000000000 + (int) (System.nanoTime() % 1000000000);
		// and an account that holds this one: getuser answers the exact one
		for (String id : new String[] { code, "a" + code }) {
			User user = new User();
			user.setValue(User.User_userId, id);
			user.setValue(User.User_userName, id.equals(code) ? "Zhao" : "Qian");
			assertTrue(new UserDAO().create(user));
		}
		// The argument packs user id, name and role id as id&name&*-roleid, and one saved row is
		// expected.
		assertEquals(1, new RoleToUserServer().saveRoleToUser(code + "&Zhao&*-" + roleid));
		// Two menu codes are separated by ';' and the role id follows '&', so two saved rows are
		// expected.
		assertEquals(2, new RoleMenuServer().saveRoleMenu1("userlist;appsys&" + roleid));

		assertEquals("Zhao" + code, menu(code, "opttype", "getuser"));
		assertEquals(new HashSet<String>(Arrays.asList("userlist", "appsys", "usermanage", "sysmanage")),
				new HashSet<String>(Arrays.asList(menu(code).split(";"))));
		// A user id with no role mapping gets an empty menu.
		assertEquals("", menu("none" + code));
		assertEquals("webmaster", menu("WebMaster"));
		assertEquals("", menu(null));
	}
}
