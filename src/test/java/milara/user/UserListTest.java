package milara.user;

import static org.junit.Assert.*;
import static milara.user.UserActionTest.act;
import static milara.user.UserActionTest.form;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import milara.user.model.UserForm;
import milara.user.ui.UserNewListServlet;
import milara.user.ui.UserSearchListServlet;
import testsupport.StandIns;

public class UserListTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/** POST sets the filter and answers the count, GET answers the first page */
	private static String[] list(HttpServlet servlet, String... filter) throws Exception {
		servlet.init();
		MockHttpServletResponse count = new MockHttpServletResponse();
		MockHttpServletRequest post = StandIns.request(filter);
		post.setMethod("POST");
		servlet.service(post, count);
		MockHttpServletRequest get = StandIns.request("NameXmlNode", "user", "NameXmlList", "list", "startRows", "0", "endRows", "10");
		get.setMethod("GET");
		MockHttpServletResponse page = new MockHttpServletResponse();
		servlet.service(get, page);
		return new String[] { count.getContentAsString().trim(), page.getContentAsString() };
	}

	@Test
	public void createdUsersAreFoundFilteredAndPaged() throws Exception {
		String id = "ul" + System.nanoTime();
		UserForm a = form("CREATE", id + "a");
		a.setO("D1");
		assertEquals("success", act(a));
		assertEquals("success", act(form("CREATE", id + "b")));

		String[] found = list(new UserSearchListServlet(), "userid", id);
		assertEquals("2", found[0]);
		assertTrue(found[1].contains("<userId><![CDATA[" + id + "a]]></userId>"));
		assertTrue(found[1].contains("<userName><![CDATA[Wang]]></userName>"));
		assertEquals("1", list(new UserSearchListServlet(), "userid", id + "b", "usersurname", "Wan")[0]);

		found = list(new UserNewListServlet(), "userid", id, "o", "D1");
		assertEquals("1", found[0]);
		assertTrue(found[1].contains("<mail><![CDATA[" + id + "a@example.cn]]></mail>"));
		assertTrue(found[1].contains("<o><![CDATA[D1]]></o>"));
		assertEquals("2", list(new UserNewListServlet(), "userid", id)[0]);
		assertEquals("0", list(new UserNewListServlet(), "userid", id, "isForbidden", "forbidden")[0]);
	}

	@Test
	public void starAndParenthesisInFilterValuesAreLiteral() throws Exception {
		String id = "" + System.nanoTime();
		assertEquals("success", act(form("CREATE", "uxb" + id)));
		assertEquals("success", act(form("CREATE", "u(x)" + id)));
		assertEquals("0", list(new UserSearchListServlet(), "userid", "u*b" + id)[0]);
		assertEquals("0", list(new UserNewListServlet(), "userid", "u*b" + id)[0]);
		assertEquals("1", list(new UserSearchListServlet(), "userid", "u(x)" + id)[0]);
		assertEquals("1", list(new UserNewListServlet(), "userid", "(x)" + id)[0]);
	}
}
