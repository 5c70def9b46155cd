/*
 * Tests UserSearchListServlet and UserNewListServlet, which answer a POST with the number of
 * matching users and keep the filter in the session. A GET in the same session then answers a page
 * of those users as XML. Users are made through UserActionTest's act and form. The tests cover
 * filters on account, surname, department and forbidden state, a literal reading of '*' and
 * parentheses, separate filters for each session, and escaping of names and of the NameXmlList and
 * NameXmlNode parameters.
 */
package milara.user;

import static org.junit.Assert.*;
import static milara.user.UserActionTest.act;
import static milara.user.UserActionTest.form;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import milara.user.model.UserForm;
import milara.user.ui.UserNewListServlet;
import milara.user.ui.UserSearchListServlet;
import testsupport.StandIns;
import tool.SHAUserPassword;

public class UserListTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/** POST sets the filter and answers the count, GET (same session) answers the first page */
	private static String[] list(HttpServlet servlet, String... filter) throws Exception {
		// One session serves both calls, so the GET pages the filter the POST has just set.
		MockHttpSession session = new MockHttpSession();
		// The count is trimmed of surrounding whitespace, and rows 0 to 10 make up the first page.
		return new String[] { call(servlet, session, "POST", filter).trim(),
				call(servlet, session, "GET", "NameXmlNode", "user", "NameXmlList", "list", "startRows", "0", "endRows", "10") };
	}

	private static String call(HttpServlet servlet, MockHttpSession session, String method, String... params) throws Exception {
		// init runs before each call, since the servlet is built without a container.
		servlet.init();
		// StandIns.request turns alternating name and value arguments into request parameters.
		MockHttpServletRequest request = StandIns.request(params);
		request.setMethod(method);
		request.setSession(session);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsString();
	}

	@Test
	public void createdUsersAreFoundFilteredAndPaged() throws Exception {
		String id = "ul" + System.nanoTime();
		UserForm a = form("CREATE", id + "a");
		a.setO("D1");
		assertEquals("success", act(a));
		assertEquals("success", act(form("CREATE", id + "b")));

		String[] found = list(new UserSearchListServlet(), "userid", id);
		// The account filter matches both accounts that begin with id, the one ending in a and the
		// one ending in b.
		assertEquals("2", found[0]);
		assertTrue(found[1].contains("<userId><![CDATA[" + id + "a]]></userId>"));
		assertTrue(found[1].contains("<userName><![CDATA[Wang]]></userName>"));
		// Both filters apply: "Wan" matches part of the surname "Wang", and the account narrows
		// the result to one user.
		assertEquals("1", list(new UserSearchListServlet(), "userid", id + "b", "usersurname", "Wan")[0]);

		// UserNewListServlet also filters on the department o.
		found = list(new UserNewListServlet(), "userid", id, "o", "D1");
		assertEquals("1", found[0]);
		assertTrue(found[1].contains("<mail><![CDATA[" + id + "a@example.cn]]></mail>"));
		assertTrue(found[1].contains("<o><![CDATA[D1]]></o>"));
		// The password hash does not appear in the list.
		assertFalse(found[1].contains(SHAUserPassword.SHA("pw")));
		assertEquals("2", list(new UserNewListServlet(), "userid", id)[0]);
		// Neither user is forbidden, so the forbidden filter finds none.
		assertEquals("0", list(new UserNewListServlet(), "userid", id, "isForbidden", "forbidden")[0]);
	}

	@Test
	public void starAndParenthesisInFilterValuesAreLiteral() throws Exception {
		String id = "" + System.nanoTime();
		assertEquals("success", act(form("CREATE", "uxb" + id)));
		assertEquals("success", act(form("CREATE", "u(x)" + id)));
		// '*' is matched as a character rather than a wildcard, so "uxb…" is not found.
		assertEquals("0", list(new UserSearchListServlet(), "userid", "u*b" + id)[0]);
		assertEquals("0", list(new UserNewListServlet(), "userid", "u*b" + id)[0]);
		assertEquals("1", list(new UserSearchListServlet(), "userid", "u(x)" + id)[0]);
		// A part of the account is enough here: "(x)…" finds "u(x)…".
		assertEquals("1", list(new UserNewListServlet(), "userid", "(x)" + id)[0]);
	}

	@Test
	public void eachSessionPagesItsOwnSearch() throws Exception {
		String id = "us" + System.nanoTime();
		assertEquals("success", act(form("CREATE", id)));
		for (HttpServlet servlet : new HttpServlet[] { new UserSearchListServlet(), new UserNewListServlet() }) {
			MockHttpSession mine = new MockHttpSession();
			assertEquals("1", call(servlet, mine, "POST", "userid", id).trim());
			// Another session's search in between must not replace the filter held by the first
			// session.
			assertEquals("0", call(servlet, new MockHttpSession(), "POST", "userid", "none" + id).trim());
			// Rows show the account in square brackets.
			assertTrue(call(servlet, mine, "GET", "NameXmlNode", "user", "startRows", "0", "endRows", "10").contains("[" + id + "]"));
		}
	}

	@Test
	public void markupInNamesIsEscaped() throws Exception {
		String id = "uh" + System.nanoTime();
		UserForm a = form("CREATE", id);
		a.setUserName("Li <Jr>");
		assertEquals("success", act(a));
		// '<' and '>' in a name come out as entities inside a div.
		assertTrue(list(new UserSearchListServlet(), "userid", id)[1].contains(">Li &lt;Jr&gt;</div>"));
		assertTrue(list(new UserNewListServlet(), "userid", id)[1].contains(">Li &lt;Jr&gt;</div>"));
		// The NameXmlList value becomes the xml element's id, with '"' escaped.
		assertTrue(call(new UserSearchListServlet(), new MockHttpSession(), "GET", "NameXmlList", "list\"1", "startRows", "0", "endRows", "0")
				.contains("<xml id=\"list&quot;1\">"));
		// Characters that cannot stand in an element name are dropped from NameXmlNode: "u x=1"
		// yields the element ux1Group.
		assertTrue(call(new UserSearchListServlet(), new MockHttpSession(), "GET", "NameXmlNode", "u x=1", "startRows", "0", "endRows", "0")
				.contains("<ux1Group>"));
		assertTrue(call(new UserNewListServlet(), new MockHttpSession(), "GET", "NameXmlNode", "u x=1", "startRows", "0", "endRows", "0")
				.contains("<ux1Group>"));
	}
}
