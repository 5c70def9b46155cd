/*
 * Checks that URLAction and URLService write the five CAS addresses into the XML preferences text
 * of a portletpreferences row, and read them back. The test inserts a row that holds another
 * preference and older CAS values, runs the action and compares the stored text. It then reads the
 * values through getDataSource and writes new ones through handleClob from a map.
 */
package milara.appsys.ui;

import static org.junit.Assert.*;

import java.util.HashMap;

import milara.appsys.model.URLForm;

import org.junit.BeforeClass;
import org.junit.Test;

import db.DBUtil;
import testsupport.StandIns;

public class URLActionTest {
	private static final String CAS = "https://cas.school.edu:8443";

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * Formats one preference element in the exact text that the stored XML is searched for.
	 */
	private static String pref(String name, String value) {
		return "<preference><name>" + name + "</name><value>" + value + "</value></preference>";
	}

	/**
	 * Builds the five CAS preferences in the order the stored XML is expected to hold them.
	 */
	private static String casPrefs(String server, String service, String login, String validate, String logout) {
		return pref("cas.server.name", server) + pref("cas.service.url", service) + pref("cas.login.url", login)
				+ pref("cas.validate.url", validate) + pref("cas.logout.url", logout);
	}

	/**
	 * Reads the preferences text of one row by its id.
	 */
	private String stored(int id) {
		return DBUtil.getInstance().queryForObject("select preferences from portletpreferences where portletpreferencesid=?",
				new Object[] { id }, String.class);
	}

	@Test
	public void urlActionWritesTheCasUrlsIntoThePreferences() throws Exception {
		// a Liferay preferences row: another preference, then the five CAS values (one empty)
		int id = (int) (System.nanoTime() % 1000000000);
		DBUtil.getInstance().update("insert into portletpreferences values(?,?)", new Object[] { id, "<portlet-preferences>"
				+ pref("portlet.title", "Sign in") + casPrefs("old", "http://o/1", "http://o/2", "http://o/3", "") + "</portlet-preferences>" });
		URLForm form = new URLForm();
		form.setHomepage(CAS);
		form.setLoginurl("http://portal/c/portal/login");
		form.setCasloginurl(CAS + "/login");
		form.setCasauthenurl(CAS + "/serviceValidate");
		form.setCaslogouturl(CAS + "/logout");
		assertEquals("success", new URLAction().execute(StandIns.mapping(), form, null, null).getName());

		// the server name is kept without its https:// prefix, and read back with http://
		String xml = stored(id);
		assertTrue(xml, xml.contains(pref("portlet.title", "Sign in") + casPrefs("cas.school.edu:8443",
				"http://portal/c/portal/login", CAS + "/login", CAS + "/serviceValidate", CAS + "/logout")));
		// getDataSource returns five values in this order: server name, service, login, validate,
		// logout.
		assertArrayEquals(new String[] { "http://cas.school.edu:8443", "http://portal/c/portal/login", CAS + "/login",
				CAS + "/serviceValidate", CAS + "/logout" }, new URLService().getDataSource());

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("homepage", "http://cas.plain.edu");
		for (String key : new String[] { "loginurl", "casloginurl", "casauthenurl", "caslogouturl" })
			map.put(key, "http://" + key);
		// The map keys match the form's field names. handleClob must answer true, and the row must
		// then hold the new values.
		assertTrue(new URLService().handleClob(map));
		assertTrue(stored(id).contains(pref("portlet.title", "Sign in") + casPrefs("cas.plain.edu", "http://loginurl",
				"http://casloginurl", "http://casauthenurl", "http://caslogouturl")));
	}
}
