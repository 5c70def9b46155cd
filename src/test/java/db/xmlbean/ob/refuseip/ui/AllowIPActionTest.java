/*
 * Exercises AllowIPAction end to end: each call builds a request from name/value pairs, runs the
 * action and reads back what it wrote to the response. One test creates an IP range, finds its
 * generated uid by matching the listed entry, then updates and deletes it, and checks that a
 * repeated update or delete writes nothing. The other checks that a single quote inside a stored
 * ip is written backslash-escaped in the listing. Ranges are made distinct with System.nanoTime so
 * that other rows in the listing do not match.
 */
package db.xmlbean.ob.refuseip.ui;

import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import testsupport.StandIns;

public class AllowIPActionTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * Runs the action with the given name/value pairs. The action must return null (no forward),
	 * so its only answer is the response body, returned as a string.
	 */
	private String act(String... params) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertNull(new AllowIPAction().execute(StandIns.mapping(), null, StandIns.request(params), response));
		return response.getContentAsString();
	}

	@Test
	public void createdRangeIsListedUpdatedAndDeleted() throws Exception {
		// nanoTime modulo 1000000 gives a third part of up to six digits, e.g. 10.5.123456.1. It
		// is only a distinct key for the listing, not a valid address.
		String ip = "10.5." + (System.nanoTime() % 1000000) + ".1";
		assertEquals("true", act("typeOption", "create", "ip", ip, "toip", "10.5.0.9"));
		// The uid is captured as any run of non-quote characters, and the ip is quoted so that its
		// dots match literally.
		Matcher m = Pattern.compile("\\{'uid':'([^']+)','ip':'" + Pattern.quote(ip) + "','toip':'10.5.0.9'\\}")
				.matcher(act("typeOption", "list"));
		assertTrue(m.find());
		String uid = m.group(1);

		assertEquals("true", act("typeOption", "update", "uid", uid, "ip", ip, "toip", "10.5.0.99"));
		String list = act("typeOption", "list");
		assertTrue(list.startsWith("[{") && list.endsWith("}]"));
		assertTrue(list.contains("{'uid':'" + uid + "','ip':'" + ip + "','toip':'10.5.0.99'}"));

		assertEquals("true", act("typeOption", "del", "uid", uid));
		assertFalse(act("typeOption", "list").contains(uid));
		// nothing left to change: no answer
		assertEquals("", act("typeOption", "update", "uid", uid, "ip", ip, "toip", "x"));
		// Deleting an uid that is already deleted also writes an empty body rather than true.
		assertEquals("", act("typeOption", "del", "uid", uid));
	}

	@Test
	public void quoteInAStoredIpStaysInsideItsValue() throws Exception {
		String ip = "10.6." + (System.nanoTime() % 1000000) + ".1 'lab'";
		assertEquals("true", act("typeOption", "create", "ip", ip, "toip", "10.6.0.9"));
		// Each ' in the ip is expected as \' in the list output, so the pattern is built from the
		// escaped form. An unescaped quote would end the value early, and the match would fail.
		Matcher m = Pattern.compile("\\{'uid':'([^']+)','ip':'" + Pattern.quote(ip.replace("'", "\\'")) + "','toip':'10.6.0.9'\\}")
				.matcher(act("typeOption", "list"));
		assertTrue(m.find());
		assertEquals("true", act("typeOption", "del", "uid", m.group(1)));
	}
}
