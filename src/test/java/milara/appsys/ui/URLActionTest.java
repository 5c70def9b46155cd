package milara.appsys.ui;

import static org.junit.Assert.*;

import java.util.HashMap;

import milara.appsys.model.URLForm;

import org.junit.BeforeClass;
import org.junit.Test;

import db.DBUtil;
import testsupport.StandIns;

public class URLActionTest {
	private static final String[] NAMES = { "cas.server.name", "cas.service.url", "cas.login.url", "cas.validate.url",
			"cas.logout.url" };

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	private static String pref(String name, String value) {
		return "<preference><name>" + name + "</name><value>" + value + "</value></preference>";
	}

	/** a Liferay preferences row holding the five CAS values (one empty) and one other */
	private int storeRow() {
		int id = (int) (System.nanoTime() % 1000000000);
		String xml = "<portlet-preferences>" + pref("portlet.title", "Sign in") + pref(NAMES[0], "old.host")
				+ pref(NAMES[1], "http://old/1") + pref(NAMES[2], "http://old/2") + pref(NAMES[3], "http://old/3")
				+ pref(NAMES[4], "") + "</portlet-preferences>";
		DBUtil.getInstance().update("insert into portletpreferences values(?,?)", new Object[] { id, xml });
		return id;
	}

	private String stored(int id) {
		return DBUtil.getInstance().queryForObject("select preferences from portletpreferences where portletpreferencesid=?",
				new Object[] { id }, String.class);
	}

	@Test
	public void urlActionWritesTheCasUrlsIntoThePreferences() throws Exception {
		int id = storeRow();
		URLForm form = new URLForm();
		form.setHomepage("https://cas.school.edu:8443");
		form.setLoginurl("http://portal/c/portal/login");
		form.setCasloginurl("https://cas.school.edu:8443/login");
		form.setCasauthenurl("https://cas.school.edu:8443/serviceValidate");
		form.setCaslogouturl("https://cas.school.edu:8443/logout");
		assertEquals("success", new URLAction().execute(StandIns.mapping(), form, null, null).getName());

		String xml = stored(id);
		assertTrue(xml, xml.contains(pref("portlet.title", "Sign in") + pref(NAMES[0], "cas.school.edu:8443")
				+ pref(NAMES[1], "http://portal/c/portal/login") + pref(NAMES[2], "https://cas.school.edu:8443/login")
				+ pref(NAMES[3], "https://cas.school.edu:8443/serviceValidate")
				+ pref(NAMES[4], "https://cas.school.edu:8443/logout")));
		assertArrayEquals(new String[] { "http://cas.school.edu:8443", "http://portal/c/portal/login",
				"https://cas.school.edu:8443/login", "https://cas.school.edu:8443/serviceValidate",
				"https://cas.school.edu:8443/logout" }, new URLService().getDataSource());
	}

	@Test
	public void handleClobStripsHttpAndHttpsFromTheServerNameOnly() throws Exception {
		int id = storeRow();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("homepage", "http://cas.plain.edu");
		map.put("loginurl", "http://a");
		map.put("casloginurl", "http://b");
		map.put("casauthenurl", "http://c");
		map.put("caslogouturl", "http://d");
		assertTrue(new URLService().handleClob(map));
		assertTrue(stored(id).contains(pref("portlet.title", "Sign in") + pref(NAMES[0], "cas.plain.edu")
				+ pref(NAMES[1], "http://a") + pref(NAMES[2], "http://b") + pref(NAMES[3], "http://c")
				+ pref(NAMES[4], "http://d")));
		map.put("homepage", "https://cas.secure.edu");
		assertTrue(new URLService().handleClob(map));
		assertTrue(stored(id).contains(pref(NAMES[0], "cas.secure.edu") + pref(NAMES[1], "http://a")));
		assertEquals("http://cas.secure.edu", new URLService().getDataSource()[0]);
	}
}
