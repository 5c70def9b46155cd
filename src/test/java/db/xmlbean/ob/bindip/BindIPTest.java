/*
 * Drives bind-IP records through BindIPAction and BindIPListServlet. The action creates, modifies
 * or deletes from a form and answers the forward name success. The servlet's POST stores a filter
 * in the session and answers the match count, while its GET returns the matching rows as XML. The
 * session field links each POST to the following GET, and swapping it shows filters are kept per
 * session. BindIPDAO is also checked directly on a missing, unparsable or unwritable file.
 */
package db.xmlbean.ob.bindip;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import db.xmlbean.ob.bindip.dao.BindIPDAO;
import db.xmlbean.ob.bindip.model.BindIP;
import db.xmlbean.ob.bindip.model.BindIPForm;
import db.xmlbean.ob.bindip.ui.BindIPAction;
import db.xmlbean.ob.bindip.ui.BindIPListServlet;
import testsupport.StandIns;

public class BindIPTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * Only the option, user id and mask vary; name, memo and ip are fixed, so every record has ip
	 * 10.0.0.1. execute gets a null request and response.
	 */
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

	private MockHttpSession session = new MockHttpSession();

	/** POST filters (the servlet reloads when the filter or the file changes) and answers the count, GET the page */
	private String[] list(String... filter) throws Exception {
		// A new servlet per call, so anything kept between calls lives in the session or the file.
		BindIPListServlet servlet = new BindIPListServlet();
		servlet.init();
		MockHttpServletResponse count = new MockHttpServletResponse();
		MockHttpServletRequest post = StandIns.request(filter);
		post.setSession(session);
		servlet.doPost(post, count);
		MockHttpServletResponse page = new MockHttpServletResponse();
		MockHttpServletRequest get = StandIns.request("NameXmlNode", "bindip", "NameXmlList", "list");
		get.setSession(session);
		servlet.doGet(get, page);
		return new String[] { count.getContentAsString().trim(), page.getContentAsString() };
	}

	@Test
	public void createdRecordIsListedModifiedAndDeleted() throws Exception {
		String user = "u" + System.nanoTime();
		// The test starts without a file, and a memo filter that matches nothing counts 0.
		new BindIPDAO().getXmlFile().delete();
		assertEquals("0", list("memo", "none" + user)[0]);
		assertEquals("success", act("CREATE", user, "255.255.255.0"));
		String[] listed = list("userId", user);
		assertEquals("1", listed[0]);
		// User ids appear in CDATA sections in the page.
		assertTrue(listed[1].contains("<![CDATA[" + user + "]]>"));
		assertTrue(listed[1].contains("255.255.255.0"));

		assertEquals("success", act("MODIFY", user, "255.255.0.0"));
		// the same filter again shows the change
		assertTrue(list("userId", user)[1].contains("255.255.0.0"));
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
		// A second CREATE for the same user replaces the mask, and the page holds only the new
		// one.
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

	@Test
	public void eachSessionListsWithItsOwnFilter() throws Exception {
		String user = "u" + System.nanoTime();
		act("CREATE", user + "a", "255.0.0.0");
		act("CREATE", user + "b", "255.0.0.0");
		list("userId", user + "a");
		MockHttpSession first = session;
		session = new MockHttpSession();
		// The second session filters on b, and a GET with the first session below must still list
		// only a.
		list("userId", user + "b");
		session = first;
		BindIPListServlet servlet = new BindIPListServlet();
		servlet.init();
		// No filter is posted here, so the rows come from the first session's stored filter.
		MockHttpServletRequest get = StandIns.request("NameXmlNode", "bindip");
		get.setSession(first);
		MockHttpServletResponse page = new MockHttpServletResponse();
		servlet.doGet(get, page);
		assertTrue(page.getContentAsString().contains("<![CDATA[" + user + "a]]>"));
		assertFalse(page.getContentAsString().contains("<![CDATA[" + user + "b]]>"));
		act("DELETE", user + "a", "");
		act("DELETE", user + "b", "");
	}

	/**
	 * Five values key0 to key4, so two calls with the same key give equal records.
	 */
	private static BindIP bindIP(String key) {
		BindIP bindIP = new BindIP();
		for (int i = 0; i < 5; i++)
			bindIP.setValue(i, key + i);
		return bindIP;
	}

	@Test
	public void oneDaoWithoutFileKeepsEveryRecord() throws Exception {
		new BindIPDAO().getXmlFile().delete();
		BindIPDAO dao = new BindIPDAO();
		// Without a file, delete and modify find nothing and give false.
		assertFalse(dao.Xdelete(bindIP("a")));
		assertFalse(dao.Xmodify(bindIP("a")));
		assertTrue(dao.Xcreate(bindIP("a")));
		assertTrue(dao.Xcreate(bindIP("b")));
		// The repeated a modifies, delete removes it and the last create adds it back, leaving a
		// and b as two records with distinct row ids.
		assertTrue(dao.Xcreate(bindIP("a")));
		assertTrue(dao.Xdelete(bindIP("a")));
		assertTrue(dao.Xcreate(bindIP("a")));
		BindIPDAO fresh = new BindIPDAO();
		assertEquals(2, fresh.getList().size());
		assertNotEquals(fresh.getList().get(0).getRowId(), fresh.getList().get(1).getRowId());
		new BindIPDAO().getXmlFile().delete();
	}

	@Test
	public void fileThatCannotBeReadOrSavedEndsWithoutEndlessRetry() throws Exception {
		File file = new BindIPDAO().getXmlFile();
		file.delete();
		BindIPDAO dao = new BindIPDAO();
		// The file is written after the DAO was made, so fillList is what meets the broken
		// content.
		Files.write(file.toPath(), "not xml".getBytes());
		// replaced by the test record, which the retry reads
		assertEquals("test", ((BindIP) dao.fillList().get(0)).getUserId());
		// a folder in the file's place: no save succeeds, even as root
		file.delete();
		file.mkdir();
		try {
			assertFalse(dao.Xcreate(bindIP("a")));
			// Each call returns once saving fails: create gives false, the list is empty and a
			// fresh DAO's delete gives false.
			assertEquals(0, dao.fillList().size());
			assertFalse(new BindIPDAO().Xdelete(bindIP("a")));
		} finally {
			file.delete();
		}
	}
}
