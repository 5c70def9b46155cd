/*
 * Drives the application-system screens over the appsystem table. AppSysServer lists rows filtered
 * by code_ and searchname, AppSystemAction and AppSysAction1 create and change rows, and
 * AppSysAction's writes are checked with SQL by code_. Each test creates rows under a nanoTime
 * code, finds the generated id_ by matching the listing, then modifies and deletes, checking the
 * forward names success or fail. The last test covers AppSysServer's count, JSON rows, full list
 * and comma-separated delete.
 */
package milara.appsys.ui;

import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import milara.appsys.model.AppSys;
import milara.appsys.model.AppSysForm;
import milara.appsys.model.AppsystemForm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import db.DBUtil;
import testsupport.StandIns;

public class AppSysTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * Returns the body AppSysServer.doGet writes for the given parameters. The tests pass
	 * action=AppSys plus filters such as code_ and searchname, and an empty body means no row
	 * matched.
	 */
	static String list(String... params) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new AppSysServer().doGet(StandIns.request(params), response);
		return response.getContentAsString();
	}

	/**
	 * Finds the numeric id_ written just before the given code. The code goes into the regex
	 * unquoted, which works for the letter-and-digit codes used here. On no match the assertion
	 * message is the whole listing.
	 */
	static String idOf(String listed, String code) {
		Matcher m = Pattern.compile("'id_':'(\\d+)','code_':'" + code + "'").matcher(listed);
		assertTrue(listed, m.find());
		return m.group(1);
	}

	/**
	 * Fills an AppsystemForm with a fixed short name and login URL and a server URL derived from
	 * the code. It runs AppSystemAction with no request or response and returns the forward name.
	 */
	private String system(String typeOption, String id, String code, String name) throws Exception {
		AppsystemForm form = new AppsystemForm();
		form.setTypeOption(typeOption);
		form.setId_(id);
		form.setCode_(code);
		form.setName(name);
		form.setNameshort("PR");
		form.setServerURL("http://" + code + "/");
		form.setLoginURL("/login");
		return new AppSystemAction().execute(StandIns.mapping(), form, null, null).getName();
	}

	@Test
	public void appSystemActionRowIsListedModifiedAndDeleted() throws Exception {
		String code = "S" + System.nanoTime();
		assertEquals("success", system("CREATE", null, code, "Payroll"));
		String listed = list("action", "AppSys", "code_", code), id = idOf(listed, code);
		// The listing is a single-quoted object array with the fields in this order. Exact
		// equality also proves that only this row matched the code.
		assertEquals("[{'id_':'" + id + "','code_':'" + code + "','name':'Payroll','nameshort':'PR','serverurl':'http://"
				+ code + "/','loginurl':'/login'}]", listed);

		assertEquals("success", system("MODIFY", id, code, "Payroll 2"));
		// The search value Payroll+2 must find the row now named Payroll 2.
		assertTrue(list("action", "AppSys", "code_", code, "searchname", "Payroll+2").contains("'name':'Payroll 2'"));
		assertEquals("", list("action", "AppSys", "code_", code, "searchname", "Nothing"));

		assertEquals("success", system("DELETE", id, code, null));
		assertEquals("", list("action", "AppSys", "code_", code));
		// An empty typeOption matches none of the operations and forwards to fail.
		assertEquals("fail", system("", id, code, null));
	}

	/**
	 * Builds the plain parameters AppSysAction1 reads. appid is added only when it is not null.
	 */
	private String action1(String code, String name, String appid) {
		MockHttpServletRequest request = StandIns.request("code", code, "name", name, "nameshort", "LIB", "serverurl",
				"http://lib/", "loginurl", "/in");
		if (appid != null)
			request.addParameter("appid", appid);
		return new AppSysAction1().execute(StandIns.mapping(), null, request, null).getName();
	}

	@Test
	public void appSysAction1InsertsWithoutIdAndUpdatesWithOne() throws Exception {
		String code = "T" + System.nanoTime();
		// An empty appid makes the action insert a new row.
		assertEquals("success", action1(code, "Library", ""));
		String id = idOf(list("action", "AppSys", "code_", code), code);
		assertEquals("success", action1(code, "Library 2", id));
		assertTrue(list("action", "AppSys", "code_", code).contains("'name':'Library 2','nameshort':'LIB'"));
		// With no appid parameter at all the action forwards to fail.
		assertEquals("fail", action1(code, "Library 3", null));
	}

	/**
	 * AppSysAction takes cn, name, url and state 1 from an AppSysForm. The test reads the result
	 * back from the appsystem table by code_.
	 */
	private String appSys(String typeOption, String cn, String name) {
		AppSysForm form = new AppSysForm();
		form.setTypeOption(typeOption);
		form.setCn(cn);
		form.setAppsysname(name);
		form.setUrl("http://" + cn + "/");
		form.setState("1");
		return new AppSysAction().execute(StandIns.mapping(), form, null, null).getName();
	}

	@Test
	public void appSysActionCreatesModifiesAndDeletesSystem() throws Exception {
		DBUtil db = DBUtil.getInstance();
		String cn = "R" + System.nanoTime();
		Object[] key = { cn };
		assertEquals("success", appSys("CREATE", cn, "Mail"));
		assertEquals("Mail|http://" + cn + "/|1",
				db.queryForObject("select name+'|'+serverurl+'|'+flag from appsystem where code_=?", key, String.class));
		assertEquals("success", appSys("MODIFY", cn, "Mail 2"));
		assertEquals("Mail 2|http://" + cn + "/|1",
				db.queryForObject("select name+'|'+serverurl+'|'+flag from appsystem where code_=?", key, String.class));
		assertEquals("success", appSys("DELETE", cn, null));
		assertEquals(0, db.queryForInt("select count(*) from appsystem where code_=?", key));
	}

	@Test
	public void appSysServerListsCountsAndDeletes() throws Exception {
		String a = "A" + System.nanoTime(), b = "B" + System.nanoTime();
		AppSysServer server = new AppSysServer();
		// The count is read first, so the check holds even when other rows already exist.
		int count = server.getAllCount();
		assertEquals("success", system("CREATE", null, a, "One"));
		assertEquals("success", system("CREATE", null, b, "Two"));
		assertEquals(count + 2, server.getAllCount());
		String idA = idOf(list("action", "AppSys", "code_", a), a), idB = idOf(list("action", "AppSys", "code_", b), b);

		String json = server.getAppSysJsonList(a);
		// In each JSON row, key 0 holds the field values and key 1 holds the bare id.
		assertTrue(json, json.contains("\"F_Rows\":[{\"0\":['" + idA + "','" + a + "','One','PR','http://" + a
				+ "/','/login'],\"1\": [" + idA + "]}]}"));
		String all = "";
		for (AppSys s : server.getAllAppSys())
			all += s.getCn() + "|" + s.getApplicationName() + "|" + s.getUrl() + "|" + s.getState() + ";";
		// A row made through AppSystemAction is listed as code|name|url|state with state 0.
		assertTrue(all.contains(b + "|Two|http://" + b + "/|0;"));

		// Both ids are joined with a comma and deleted in one call. Afterwards the count is back
		// to its start and the JSON for a is empty.
		assertEquals("success", server.deleteAppSysList(idA + "," + idB));
		assertEquals(count, server.getAllCount());
		assertEquals("", server.getAppSysJsonList(a));
	}
}
