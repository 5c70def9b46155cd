/*
 * Drives UserAction.execute with forms whose typeOption picks the operation: CREATE, MODIFY,
 * DELETE, FORBID, OPENUSE or MOVE. Each test then reads the user's entry under PEOPLE from the
 * directory. The forward name is "success" or "fail". The helpers form, act and entry are static
 * so that UserListTest and UserPasswordTest reuse them.
 */
package milara.user;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.sdk.Entry;

import milara.user.dao.UserDAO;
import milara.user.model.User;
import milara.user.model.UserForm;
import milara.user.ui.UserAction;
import testsupport.StandIns;
import tool.SHAUserPassword;

public class UserActionTest {
	/**
	 * Suffix of every user DN; entry puts cn=<account> in front of it.
	 */
	static final String PEOPLE = ",ou=people,ou=EXAMPLE,o=Examplesoft,c=cn";

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/** a form as the user page posts it: account (cn), name (sn), uid, password, mail */
	static UserForm form(String typeOption, String userId) {
		UserForm form = new UserForm();
		form.setTypeOption(typeOption);
		form.setUserId(userId);
		form.setUserName("Wang");
		form.setUid(userId);
		form.setUserPassword("pw");
		form.setMail(userId + "@example.cn");
		return form;
	}

	static String act(UserForm form) {
		// Only the forward's name is kept; request and response are passed as null.
		return new UserAction().execute(StandIns.mapping(), form, null, null).getName();
	}

	static Entry entry(String cn) throws Exception {
		// getEntry yields null when no such entry exists, which the delete assertions rely on.
		return StandIns.ldap.getEntry("cn=" + cn + PEOPLE);
	}

	@Test
	public void userIsCreatedModifiedAndDeleted() throws Exception {
		String id = "ua" + System.nanoTime();
		UserForm create = form("CREATE", id);
		create.setIdentification("110101199001011234");
		assertEquals("success", act(create));
		Entry e = entry(id);
		assertEquals("Wang", e.getAttributeValue("sn"));
		assertEquals(id, e.getAttributeValue("uid"));
		// The identification field is stored as carLicense.
		assertEquals("110101199001011234", e.getAttributeValue("carLicense"));
		// The stored password is SHAUserPassword.SHA of the form's text, not the text itself.
		assertEquals(SHAUserPassword.SHA("pw"), e.getAttributeValue("userPassword"));

		UserForm modify = form("MODIFY", id);
		modify.setMail("new@example.cn");
		modify.setO("D2");
		assertEquals("success", act(modify));
		assertEquals("new@example.cn", entry(id).getAttributeValue("mail"));
		assertEquals("D2", entry(id).getAttributeValue("o"));

		assertEquals("success", act(form("DELETE", id)));
		assertNull(entry(id));
	}

	@Test
	public void forbidOpenUseMoveAndBatchDelete() throws Exception {
		String a = "ub" + System.nanoTime(), b = "uc" + System.nanoTime();
		assertEquals("success", act(form("CREATE", a)));
		assertEquals("success", act(form("CREATE", b)));

		UserForm one = form("FORBID", "");
		// A single user is named by hidid, while userId stays empty.
		one.setHidid(a);
		assertEquals("success", act(one));
		// Forbidding overwrites uid with "forbidden" and leaves b alone; OPENUSE writes the
		// account back.
		assertEquals("forbidden", entry(a).getAttributeValue("uid"));
		assertEquals(b, entry(b).getAttributeValue("uid"));
		one.setTypeOption("OPENUSE");
		assertEquals("success", act(one));
		assertEquals(a, entry(a).getAttributeValue("uid"));

		UserForm both = form("FORBID", "");
		// Several users are given as accounts joined by '#'.
		both.setUserIds(a + "#" + b);
		assertEquals("success", act(both));
		assertEquals("forbidden", entry(a).getAttributeValue("uid"));
		assertEquals("forbidden", entry(b).getAttributeValue("uid"));
		both.setTypeOption("OPENUSE");
		assertEquals("success", act(both));
		assertEquals(a, entry(a).getAttributeValue("uid"));
		assertEquals(b, entry(b).getAttributeValue("uid"));

		UserForm move = form("MOVE", a);
		move.setO("D9");
		assertEquals("success", act(move));
		assertEquals("D9", entry(a).getAttributeValue("o"));

		// Modifying an account that has no entry fails.
		assertEquals("fail", act(form("MODIFY", "none" + a)));
		both.setTypeOption("DELETE");
		assertEquals("success", act(both));
		assertNull(entry(a));
		assertNull(entry(b));
	}

	@Test
	public void valueWithEqualsSignIsRefused() throws Exception {
		String id = "ue" + System.nanoTime();
		assertEquals("success", act(form("CREATE", id)));
		UserForm modify = form("MODIFY", id);
		modify.setUserPassword("pw=1");
		// A value holding '=' makes the whole modify fail, so the stored password stays the old
		// one.
		assertEquals("fail", act(modify));
		assertEquals(SHAUserPassword.SHA("pw"), entry(id).getAttributeValue("userPassword"));
	}

	@Test
	public void moveThatCannotCreateKeepsTheUser() throws Exception {
		String id = "um" + System.nanoTime();
		UserForm create = form("CREATE", id);
		create.setO("D1");
		assertEquals("success", act(create));
		UserForm move = form("MOVE", id);
		move.setHomePostalAddress("Room 3, Floor 2");
		// With this address the move fails, yet the user remains with its old department and
		// password.
		assertEquals("fail", act(move));
		assertEquals("D1", entry(id).getAttributeValue("o"));
		assertEquals(SHAUserPassword.SHA("pw"), entry(id).getAttributeValue("userPassword"));
	}

	@Test
	public void lookupByUidSeesAModify() throws Exception {
		String id = "ug" + System.nanoTime();
		assertEquals("success", act(form("CREATE", id)));
		assertEquals(id + "@example.cn", new UserDAO().getUserByUID(id).getValue(User.User_mail));
		UserForm modify = form("MODIFY", id);
		modify.setMail("new@example.cn");
		assertEquals("success", act(modify));
		// A second lookup must return the modified mail, not the value read before the modify.
		assertEquals("new@example.cn", new UserDAO().getUserByUID(id).getValue(User.User_mail));
	}
}
