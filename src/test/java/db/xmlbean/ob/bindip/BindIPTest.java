package db.xmlbean.ob.bindip;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import db.xmlbean.ob.bindip.dao.BindIPDAO;
import db.xmlbean.ob.bindip.model.BindIPForm;
import db.xmlbean.ob.bindip.ui.BindIPAction;
import db.xmlbean.ob.bindip.ui.BindIPListServlet;
import testsupport.StandIns;

public class BindIPTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	private String act(String typeOption, String userId, String netMask) {
		BindIPForm form = new BindIPForm();
		form.setTypeOption(typeOption);
		form.setUserId(userId);
		form.setUserName("Zhang San");
		form.setIp("10.0.0.1");
		form.setNetMask(netMask);
		form.setMemo("lab");
		return new BindIPAction().execute(StandIns.mapping(), form, null, null).getName();
	}

	/** POST filters (the servlet reloads when the filter changes) and answers the count, GET the page */
	private String[] list(String... filter) throws Exception {
		BindIPListServlet servlet = new BindIPListServlet();
		servlet.init();
		MockHttpServletResponse count = new MockHttpServletResponse();
		servlet.doPost(StandIns.request(filter), count);
		MockHttpServletResponse page = new MockHttpServletResponse();
		servlet.doGet(StandIns.request("NameXmlNode", "bindip", "NameXmlList", "list"), page);
		return new String[] { count.getContentAsString().trim(), page.getContentAsString() };
	}

	@Test
	public void createdRecordIsListedModifiedAndDeleted() throws Exception {
		String user = "u" + System.nanoTime();
		new BindIPDAO().getXmlFile().delete();
		assertEquals("0", list("memo", "none" + user)[0]);
		assertEquals("success", act("CREATE", user, "255.255.255.0"));
		String[] listed = list("userId", user);
		assertEquals("1", listed[0]);
		assertTrue(listed[1].contains("<![CDATA[" + user + "]]>"));
		assertTrue(listed[1].contains("255.255.255.0"));

		assertEquals("success", act("MODIFY", user, "255.255.0.0"));
		listed = list("userId", user, "ip", "10.0.0.1");
		assertEquals("1", listed[0]);
		assertTrue(listed[1].contains("255.255.0.0"));

		assertEquals("success", act("DELETE", user, "255.255.0.0"));
		assertEquals("0", list("userId", user)[0]);
	}

	@Test
	public void createOnExistingKeyModifiesAndFilterMatchesExactly() throws Exception {
		String user = "u" + System.nanoTime();
		assertEquals("success", act("CREATE", user, "255.255.255.0"));
		assertEquals("success", act("CREATE", user, "255.0.0.0"));
		String[] listed = list("userId", user);
		assertEquals("1", listed[0]);
		assertTrue(listed[1].contains("255.0.0.0"));
		assertFalse(listed[1].contains("255.255.255.0"));
		// a part of the key is no match
		assertEquals("0", list("userId", user.substring(0, user.length() - 1))[0]);
		assertEquals("0", list("userId", user, "ip", "10.0.0")[0]);
		act("DELETE", user, "");
	}
}
