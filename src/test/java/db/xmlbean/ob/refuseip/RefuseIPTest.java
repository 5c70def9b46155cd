package db.xmlbean.ob.refuseip;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import db.xmlbean.ob.refuseip.dao.RefuseIPDAO;
import db.xmlbean.ob.refuseip.model.RefuseIPForm;
import db.xmlbean.ob.refuseip.ui.RefuseIPAction;
import db.xmlbean.ob.refuseip.ui.RefuseIPListServlet;
import testsupport.StandIns;

public class RefuseIPTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	private String act(String typeOption, String ip, String netMask, String memo) {
		RefuseIPForm form = new RefuseIPForm();
		form.setTypeOption(typeOption);
		form.setIp(ip);
		form.setNetMask(netMask);
		form.setMemo(memo);
		return new RefuseIPAction().execute(StandIns.mapping(), form, null, null).getName();
	}

	/** POST filters and answers the count, GET the page of rows startRows..endRows */
	private String[] list(String... filter) throws Exception {
		RefuseIPListServlet servlet = new RefuseIPListServlet();
		servlet.init();
		MockHttpServletResponse count = new MockHttpServletResponse();
		servlet.doPost(StandIns.request(filter), count);
		MockHttpServletResponse page = new MockHttpServletResponse();
		servlet.doGet(StandIns.request("NameXmlNode", "refuseip", "NameXmlList", "list", "startRows", "0",
				"endRows", "100"), page);
		return new String[] { count.getContentAsString().trim(), page.getContentAsString() };
	}

	@Test
	public void createdRecordIsListedModifiedAndDeleted() throws Exception {
		String ip = "10." + System.nanoTime();
		assertEquals("success", act("CREATE", ip, "255.255.255.0", "lab"));
		String[] listed = list("ip", ip);
		assertEquals("1", listed[0]);
		assertTrue(listed[1].contains("<![CDATA[" + ip + "]]>"));
		assertTrue(listed[1].contains("255.255.255.0"));

		assertEquals("success", act("MODIFY", ip, "255.255.0.0", "lab"));
		listed = list("ip", ip, "netMask", "255.255.0.0");
		assertEquals("1", listed[0]);
		assertTrue(listed[1].contains("<![CDATA[255.255.0.0]]>"));

		assertEquals("success", act("DELETE", ip, "", ""));
		assertEquals("0", list("ip", ip)[0]);
	}

	@Test
	public void createOnExistingIpModifiesAndFilterMatchesParts() throws Exception {
		String tag = "" + System.nanoTime();
		assertEquals("success", act("CREATE", "10.1." + tag, "255.0.0.0", "room " + tag));
		assertEquals("success", act("CREATE", "10.1." + tag, "255.255.0.0", "room " + tag + " east"));
		assertEquals("success", act("CREATE", "10.2." + tag, "255.255.0.0", "hall " + tag));
		assertEquals("2", list("memo", tag)[0]);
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
		assertEquals(1, fresh.getList().size());
		assertEquals("test", fresh.getRefuseIPById("test").getIp());
		// the replaced file takes new records again
		assertEquals("success", act("CREATE", ip, "255.0.0.0", "lab"));
		assertEquals("1", list("ip", ip)[0]);
		act("DELETE", ip, "", "");
	}
}
