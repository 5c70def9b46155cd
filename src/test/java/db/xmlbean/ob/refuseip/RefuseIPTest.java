/*
 * Drives refused-IP records through RefuseIPAction and RefuseIPListServlet, with records keyed by
 * ip. The session field links each filtering POST to the following GET, which asks for rows 0 to
 * 100. Here a filter matches any part of a value, and the page escapes quotes and markup.
 * RefuseIPDAO is also checked on an unparsable or unwritable file.
 */
package db.xmlbean.ob.refuseip;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import db.xmlbean.ob.refuseip.dao.RefuseIPDAO;
import db.xmlbean.ob.refuseip.model.RefuseIP;
import db.xmlbean.ob.refuseip.model.RefuseIPForm;
import db.xmlbean.ob.refuseip.ui.RefuseIPAction;
import db.xmlbean.ob.refuseip.ui.RefuseIPListServlet;
import testsupport.StandIns;

public class RefuseIPTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * Every field comes from the caller; execute gets a null request and response.
	 */
	private String act(String typeOption, String ip, String netMask, String memo) {
		RefuseIPForm form = new RefuseIPForm();
		form.setTypeOption(typeOption);
		form.setIp(ip);
		form.setNetMask(netMask);
		form.setMemo(memo);
		return new RefuseIPAction().execute(StandIns.mapping(), form, null, null).getName();
	}

	private MockHttpSession session = new MockHttpSession();

	/** POST filters and answers the count, GET the page of rows startRows..endRows */
	private String[] list(String... filter) throws Exception {
		RefuseIPListServlet servlet = new RefuseIPListServlet();
		servlet.init();
		MockHttpServletResponse count = new MockHttpServletResponse();
		MockHttpServletRequest post = StandIns.request(filter);
		post.setSession(session);
		servlet.doPost(post, count);
		MockHttpServletResponse page = new MockHttpServletResponse();
		// The list name contains quotes so the page can show how they are escaped.
		MockHttpServletRequest get = StandIns.request("NameXmlNode", "refuseip", "NameXmlList", "list 'a'", "startRows",
				"0", "endRows", "100");
		get.setSession(session);
		servlet.doGet(get, page);
		return new String[] { count.getContentAsString().trim(), page.getContentAsString() };
	}

	@Test
	public void createdRecordIsListedModifiedAndDeleted() throws Exception {
		// nanoTime after 10. keeps each run's ip unique.
		String ip = "10." + System.nanoTime();
		assertEquals("success", act("CREATE", ip, "255.255.255.0", "lab"));
		String[] listed = list("ip", ip);
		assertEquals("1", listed[0]);
		assertTrue(listed[1].contains("<![CDATA[" + ip + "]]>"));
		assertTrue(listed[1].contains("255.255.255.0"));

		assertEquals("success", act("MODIFY", ip, "255.255.0.0", "lab"));
		// Filtering on ip and the new mask together matches the modified record.
		listed = list("ip", ip, "netMask", "255.255.0.0");
		assertEquals("1", listed[0]);
		assertTrue(listed[1].contains("<![CDATA[255.255.0.0]]>"));

		assertEquals("success", act("DELETE", ip, "", ""));
		assertEquals("0", list("ip", ip)[0]);
	}

	@Test
	public void createOnExistingIpModifiesAndFilterMatchesParts() throws Exception {
		String tag = "" + System.nanoTime();
		// Two creates on the same ip and one on another, and every memo contains tag.
		assertEquals("success", act("CREATE", "10.1." + tag, "255.0.0.0", "room " + tag));
		assertEquals("success", act("CREATE", "10.1." + tag, "255.255.0.0", "room " + tag + " east"));
		assertEquals("success", act("CREATE", "10.2." + tag, "255.255.0.0", "hall " + tag));
		// Memo filter tag matches both ips, so filters match parts of a value.
		assertEquals("2", list("memo", tag)[0]);
		// 1. plus tag lies inside 10.1.tag but not inside 10.2.tag, so one row shows, with the
		// memo from the second create.
		String[] listed = list("ip", "1." + tag);
		assertEquals("1", listed[0]);
		assertTrue(listed[1].contains("room " + tag + " east"));
		assertEquals("0", list("ip", "10.3." + tag)[0]);
		act("DELETE", "10.1." + tag, "", "");
		act("DELETE", "10.2." + tag, "", "");
	}

	@Test
	public void fileThatDoesNotParseIsReplacedByTheTestRecord() throws Exception {
		String ip = "10.4." + System.nanoTime();
		// the DAO was made before the file: a broken file found by fillList is replaced
		new RefuseIPDAO().getXmlFile().delete();
		RefuseIPDAO dao = new RefuseIPDAO();
		Files.write(dao.getXmlFile().toPath(), "not xml".getBytes());
		dao.fillList();

		RefuseIPDAO fresh = new RefuseIPDAO();
		// A fresh DAO reads only the replacement record, whose ip is test.
		assertEquals(1, fresh.getList().size());
		assertEquals("test", fresh.getRefuseIPById("test").getIp());
		// the replaced file takes new records again
		assertEquals("success", act("CREATE", ip, "255.0.0.0", "lab"));
		assertEquals("1", list("ip", ip)[0]);
		act("DELETE", ip, "", "");
	}

	@Test
	public void markupInAMemoIsShownAsTextAndEachSessionKeepsItsList() throws Exception {
		String tag = "" + System.nanoTime();
		act("CREATE", "10.5." + tag, "255.0.0.0", "room <b>" + tag + "</b>");
		act("CREATE", "10.6." + tag, "255.0.0.0", "hall");
		String page = list("ip", "10.5." + tag)[1];
		// Quotes in the list name become &#39; in the xml id attribute.
		assertTrue(page.contains("<xml id='list &#39;a&#39;'>"));
		// The memo's tags come out as &lt; and &gt; before the closing div, so they show as text.
		assertTrue(page.contains("room &lt;b&gt;" + tag + "&lt;/b&gt;</div>"));
		MockHttpSession first = session;
		session = new MockHttpSession();
		// A second session filters on the other ip, and the first session's GET below must list
		// only 10.5.
		list("ip", "10.6." + tag);
		session = first;
		RefuseIPListServlet servlet = new RefuseIPListServlet();
		servlet.init();
		// No filter is posted here, so the rows come from the first session's stored filter.
		MockHttpServletRequest get = StandIns.request("NameXmlNode", "refuseip", "startRows", "0", "endRows", "100");
		get.setSession(first);
		MockHttpServletResponse again = new MockHttpServletResponse();
		servlet.doGet(get, again);
		assertTrue(again.getContentAsString().contains("10.5." + tag));
		assertFalse(again.getContentAsString().contains("10.6." + tag));
		act("DELETE", "10.5." + tag, "", "");
		act("DELETE", "10.6." + tag, "", "");
	}

	/**
	 * Mask and memo are fixed, and only the ip at value 0 varies.
	 */
	private static RefuseIP refuseIP(String ip) {
		RefuseIP refuseIP = new RefuseIP();
		refuseIP.setValue(0, ip);
		refuseIP.setValue(1, "255.0.0.0");
		refuseIP.setValue(2, "lab");
		return refuseIP;
	}

	@Test
	public void oneDaoOnABrokenFileKeepsEveryRecord() throws Exception {
		// The file is broken before the DAO is made, unlike in
		// fileThatDoesNotParseIsReplacedByTheTestRecord.
		Files.write(new RefuseIPDAO().getXmlFile().toPath(), "not xml".getBytes());
		RefuseIPDAO dao = new RefuseIPDAO();
		// Deleting an ip that was never stored gives false.
		assertFalse(dao.Xdelete(refuseIP("10.7.0.1")));
		assertTrue(dao.Xcreate(refuseIP("10.7.0.1")));
		assertTrue(dao.Xcreate(refuseIP("10.7.0.2")));
		assertTrue(dao.Xcreate(refuseIP("10.7.0.1")));
		assertTrue(dao.Xdelete(refuseIP("10.7.0.1")));
		assertTrue(dao.Xcreate(refuseIP("10.7.0.1")));
		// A fresh DAO reads two records after the repeated creates and the delete.
		assertEquals(2, new RefuseIPDAO().getList().size());
		new RefuseIPDAO().getXmlFile().delete();
	}

	@Test
	public void fileThatCannotBeSavedEndsWithoutEndlessRetry() throws Exception {
		File file = new RefuseIPDAO().getXmlFile();
		file.delete();
		RefuseIPDAO dao = new RefuseIPDAO();
		// a folder in the file's place: no save succeeds, even as root
		file.mkdir();
		try {
			assertFalse(dao.Xcreate(refuseIP("10.7.0.3")));
			// Once saves fail, fillList returns an empty list.
			assertEquals(0, dao.fillList().size());
		} finally {
			file.delete();
		}
	}
}
