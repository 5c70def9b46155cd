/*
 * Tests application-system entries kept in the directory. AppSysDAO creates, modifies and deletes
 * them, and AppSysListServlet lists matches as XML with CDATA values, filtered by the searchname
 * and searchurl parameters. Each test builds nanoTime-based names so that its entries are
 * distinct. Cases cover * and ( taken literally in searches, entries that lack a state or were
 * added directly with another object class, and values the DAO refuses.
 */
package milara.appsys;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import milara.appsys.dao.AppSysDAO;
import milara.appsys.model.AppSys;
import milara.appsys.ui.AppSysListServlet;
import testsupport.StandIns;

public class AppSysLdapTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * Builds an entry from cn, name and url. The state is set to the cn as well, so it is never
	 * empty unless a caller clears it.
	 */
	private static AppSys appSys(String cn, String name, String url) {
		AppSys appsys = new AppSys();
		appsys.setValue(AppSys.PRO_CN, cn);
		appsys.setValue(AppSys.PRO_APPLICATIONNAME, name);
		appsys.setValue(AppSys.PRO_URL, url);
		appsys.setValue(AppSys.PRO_STATE, cn);
		return appsys;
	}

	/**
	 * Runs the list servlet with filter name/value pairs and returns the page body.
	 */
	private static String list(String... filter) throws Exception {
		MockHttpServletResponse page = new MockHttpServletResponse();
		new AppSysListServlet().doGet(StandIns.request(filter), page);
		return page.getContentAsString();
	}

	@Test
	public void createdEntryIsListedByNameAndUrlModifiedAndDeleted() throws Exception {
		String cn = "app" + System.nanoTime();
		assertTrue(new AppSysDAO().create(appSys(cn, "Mail" + cn, "http://mail.example/" + cn)));
		String page = list("searchname", "Mail" + cn);
		assertTrue(page.contains("<cn><![CDATA[" + cn + "]]></cn>"));
		assertTrue(page.contains("<url><![CDATA[http://mail.example/" + cn + "]]></url>"));
		// A partial url together with the shared name prefix Mail still finds the entry.
		assertTrue(list("searchurl", "mail.example/" + cn, "searchname", "Mail").contains(cn));
		// The same cn under another host must not match, so the url filter is checked against the
		// url value.
		assertFalse(list("searchurl", "other.example/" + cn).contains(cn));

		assertTrue(new AppSysDAO().modify(appSys(cn, "Mail" + cn, "http://webmail.example/" + cn)));
		assertTrue(list("searchurl", "webmail.example/" + cn).contains(cn));

		// Only the cn is needed to pick the entry to delete, so empty name and url are passed.
		assertTrue(new AppSysDAO().delete(appSys(cn, "", "")));
		assertFalse(list("searchname", "Mail" + cn).contains(cn));
	}

	@Test
	public void starAndParenthesisInSearchValuesAreLiteral() throws Exception {
		String id = "" + System.nanoTime();
		assertTrue(new AppSysDAO().create(appSys("lib" + id, "Lib" + id, "http://lib.example/" + id)));
		assertTrue(new AppSysDAO().create(appSys("lab" + id, "Lab(" + id + ")", "http://lab.example/" + id)));
		// If * acted as a wildcard, L*b would match both the Lib and the Lab entry. The test
		// requires that neither matches.
		assertFalse(list("searchname", "L*b" + id).contains(id));
		// An unclosed ( in the search value must neither break the search nor match the Lib entry.
		String page = list("searchname", "Lab(" + id);
		assertTrue(page.contains("lab" + id));
		assertFalse(page.contains("lib" + id));
	}

	@Test
	public void entriesWithoutStateOrWithTwoObjectClassesAreListed() throws Exception {
		String id = "" + System.nanoTime();
		AppSys nostate = appSys("nos" + id, "Nos" + id, "http://nos.example/" + id);
		// Clearing the state checks that an entry without one is still listed.
		nostate.setValue(AppSys.PRO_STATE, null);
		assertTrue(new AppSysDAO().create(nostate));
		assertTrue(list("searchname", "Nos" + id).contains("<cn><![CDATA[nos" + id + "]]></cn>"));
		// This entry is added straight into the directory with the inetOrgPerson class, and
		// searching for its givenName value must find it.
		StandIns.ldap.add("dn: cn=two" + id + ",ou=APPREG,ou=EXAMPLE,o=Examplesoft,c=cn", "objectClass: top",
				"objectClass: inetOrgPerson", "cn: two" + id, "sn: http://two.example/", "givenName: Two" + id, "uid: two" + id);
		assertTrue(list("searchname", "Two" + id).contains("<cn><![CDATA[two" + id + "]]></cn>"));
	}

	@Test
	public void valueWithCommaIsRefusedAndUnknownCodeIsNotModified() throws Exception {
		String id = "" + System.nanoTime();
		// A comma inside the name makes create answer false.
		assertFalse(new AppSysDAO().create(appSys("room" + id, "Lab,room=101", "http://room.example/" + id)));
		// Modifying a cn that was never created answers false.
		assertFalse(new AppSysDAO().modify(appSys("none" + id, "None", "http://none.example/")));
	}
}
