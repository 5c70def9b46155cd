/*
 * Tests password resets. UserInitPwdListServlet counts and lists users, and
 * InitUsersPasswordServlet sets passwords by rule 1 (the last six digits of the ID number, else
 * the account), rule 2 (the account) or rule 3 (a given text). CheckInitPasswordServlet reports
 * batch progress, and StopInitPasswordServlet makes the next batch set nothing. A GET to
 * InitUsersPasswordServlet runs a batch over the checked users or over all filtered users and
 * answers "1". A POST sets a single user found by exact account and answers true or false. Stored
 * values are compared with SHAUserPassword.SHA of the expected plain text.
 */
package milara.user;

import static org.junit.Assert.*;
import static milara.user.UserActionTest.act;
import static milara.user.UserActionTest.entry;
import static milara.user.UserActionTest.form;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import milara.user.model.UserForm;
import milara.user.ui.CheckInitPasswordServlet;
import milara.user.ui.InitUsersPasswordServlet;
import milara.user.ui.StopInitPasswordServlet;
import milara.user.ui.UserInitPwdListServlet;
import testsupport.StandIns;
import tool.SHAUserPassword;

public class UserPasswordTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * Each call uses a new servlet and no session, so the progress and stop state seen across
	 * calls is held in neither.
	 */
	private static String call(HttpServlet servlet, String method, String... params) throws Exception {
		servlet.init();
		MockHttpServletRequest request = StandIns.request(params);
		request.setMethod(method);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsString().trim();
	}

	private static String password(String cn) throws Exception {
		return entry(cn).getAttributeValue("userPassword");
	}

	/** two users: a with an 18-digit ID number and speciality S1, b with a number too short for the ID rule and a '<' in the name */
	private static String[] users() {
		// The shared prefix lets searchuid find exactly these two users.
		String id = "up" + System.nanoTime();
		UserForm a = form("CREATE", id + "a");
		a.setIdentification("110101199001011234");
		a.setSpeciality("S1");
		assertEquals("success", act(a));
		UserForm b = form("CREATE", id + "b");
		b.setIdentification("12345");
		b.setUserName("Li <Jr>");
		assertEquals("success", act(b));
		return new String[] { id, id + "a", id + "b" };
	}

	@Test
	public void passwordsAreSetByTheChosenRuleAndProgressIsAnswered() throws Exception {
		String[] u = users();
		// POST answers the count for searchuid: both users.
		assertEquals("2", call(new UserInitPwdListServlet(), "POST", "searchuid", u[0]));
		String page = call(new UserInitPwdListServlet(), "GET", "searchuid", u[0], "startRows", "0", "endRows", "10");
		assertTrue(page.contains("<userId><![CDATA[" + u[2] + "]]></userId>"));
		// The page holds no password hash, and the '<' in b's name is escaped.
		assertFalse(page.contains(SHAUserPassword.SHA("pw")));
		assertTrue(page.contains(">Li &lt;Jr&gt;</div>"));

		// the checked users (ckbvalue holds their uid), rule 1: last six digits of the ID number, else the account
		assertEquals("1", call(new InitUsersPasswordServlet(), "GET", "typeOption", "1", "ckbvalue", u[1] + ";" + u[2]));
		// The last six digits of 110101199001011234 are 011234.
		assertEquals(SHAUserPassword.SHA("011234"), password(u[1]));
		// 12345 has only five digits, so b falls back to its account.
		assertEquals(SHAUserPassword.SHA(u[2]), password(u[2]));
		// Progress is three comma-separated values; the first two read as users in the batch and
		// users set, 2 and 2 after this batch.
		assertEquals("2,2,true", call(new CheckInitPasswordServlet(), "GET"));
		// all users (with no list filter) or those the filter finds, rule 2: the account; rule 3: the given text
		assertEquals("1", call(new InitUsersPasswordServlet(), "GET", "typeOption", "2", "checkAll", "true"));
		assertEquals(SHAUserPassword.SHA(u[1]), password(u[1]));
		// searchuid narrows checkAll to the two users.
		assertEquals("1", call(new InitUsersPasswordServlet(), "GET", "typeOption", "3", "textValue", "Init9", "checkAll", "true", "searchuid", u[0]));
		assertEquals(SHAUserPassword.SHA("Init9"), password(u[1]));
		assertEquals(SHAUserPassword.SHA("Init9"), password(u[2]));
		// With pwdisnull set to the text both users now hold, both are listed; with "other" no row
		// comes back.
		page = call(new UserInitPwdListServlet(), "GET", "searchuid", u[0], "pwdisnull", "Init9", "startRows", "0", "endRows", "10");
		assertTrue(page.contains("[" + u[1] + "]") && page.contains("[" + u[2] + "]"));
		assertFalse(call(new UserInitPwdListServlet(), "GET", "searchuid", u[0], "pwdisnull", "other", "startRows", "0", "endRows", "10").contains("<rId>"));

		// one user, by the exact account
		assertEquals("success", act(form("CREATE", "a" + u[1])));
		assertEquals("true", call(new InitUsersPasswordServlet(), "POST", "userId", u[1], "typeOption", "3", "textValue", "Solo1"));
		assertEquals(SHAUserPassword.SHA("Solo1"), password(u[1]));
		assertEquals(SHAUserPassword.SHA("pw"), password("a" + u[1]));
		assertEquals(SHAUserPassword.SHA("Init9"), password(u[2]));
		// Rule 1 applied to one user gives the ID digits again.
		assertEquals("true", call(new InitUsersPasswordServlet(), "POST", "userId", u[1], "typeOption", "1"));
		assertEquals(SHAUserPassword.SHA("011234"), password(u[1]));
		// An unknown account answers "false".
		assertEquals("false", call(new InitUsersPasswordServlet(), "POST", "userId", "none" + u[0], "typeOption", "2"));
	}

	@Test
	public void stopEndsTheBatch() throws Exception {
		String[] u = users();
		assertEquals("1", call(new InitUsersPasswordServlet(), "GET", "typeOption", "2", "checkAll", "true", "searchuid", u[0]));
		assertEquals("2,2,true", call(new CheckInitPasswordServlet(), "GET"));
		// After the stop the next batch still answers "1" but sets nothing, and progress reads 2
		// found, 0 set.
		assertEquals("stop", call(new StopInitPasswordServlet(), "GET"));
		assertEquals("1", call(new InitUsersPasswordServlet(), "GET", "typeOption", "3", "textValue", "Halt1", "checkAll", "true", "searchuid", u[0]));
		assertEquals(SHAUserPassword.SHA(u[1]), password(u[1]));
		assertEquals(SHAUserPassword.SHA(u[2]), password(u[2]));
		assertEquals("2,0,true", call(new CheckInitPasswordServlet(), "GET"));
		// the stop is spent: the next batch runs
		assertEquals("1", call(new InitUsersPasswordServlet(), "GET", "typeOption", "3", "textValue", "Halt1", "checkAll", "true", "searchuid", u[0]));
		// This time u[2] gets Halt1.
		assertEquals(SHAUserPassword.SHA("Halt1"), password(u[2]));
	}

	@Test
	public void specialityFiltersTheListAndTheBatch() throws Exception {
		String[] u = users();
		// search_speciality narrows the count to the one user with speciality S1.
		assertEquals("1", call(new UserInitPwdListServlet(), "POST", "searchuid", u[0], "search_speciality", "S1"));
		assertEquals("1", call(new InitUsersPasswordServlet(), "GET", "typeOption", "3", "textValue", "Spec1", "checkAll", "true", "searchuid", u[0], "search_speciality", "S1"));
		assertEquals(SHAUserPassword.SHA("Spec1"), password(u[1]));
		// b, without S1, keeps the password it was created with.
		assertEquals(SHAUserPassword.SHA("pw"), password(u[2]));
	}

	@Test
	public void idRuleTakes15DigitsAndTheAccountWithoutAnIdNumber() throws Exception {
		String id = "ui" + System.nanoTime();
		UserForm a = form("CREATE", id);
		a.setIdentification("110101900101123");
		assertEquals("success", act(a));
		assertEquals("true", call(new InitUsersPasswordServlet(), "POST", "userId", id, "typeOption", "1"));
		// With a 15-digit ID number the last six digits, 101123, become the password.
		assertEquals(SHAUserPassword.SHA("101123"), password(id));
		// no ID number: the account, one user or a batch
		assertEquals("success", act(form("CREATE", id + "n")));
		assertEquals("true", call(new InitUsersPasswordServlet(), "POST", "userId", id + "n", "typeOption", "1"));
		assertEquals(SHAUserPassword.SHA(id + "n"), password(id + "n"));
		// A rule 3 batch changes the password first, so the rule 1 batch that follows visibly
		// falls back to the account when there is no ID number.
		assertEquals("1", call(new InitUsersPasswordServlet(), "GET", "typeOption", "3", "textValue", "Any1", "ckbvalue", id + "n"));
		assertEquals("1", call(new InitUsersPasswordServlet(), "GET", "typeOption", "1", "ckbvalue", id + "n"));
		assertEquals(SHAUserPassword.SHA(id + "n"), password(id + "n"));
	}
}
