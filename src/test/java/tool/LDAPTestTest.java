/*
 * Runs LDAPTest's console main against the in-memory directory, feeding typed commands through
 * System.in and capturing System.out. It then checks both the printed messages and the entries
 * left in the directory.
 */
package tool;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.sdk.Entry;

import db.DBOConnection;
import testsupport.StandIns;

public class LDAPTestTest {
	private static final String DEPT = ",ou=Teachers,ou=ORG,ou=QGRJXY,o=Examplesoft,c=cn";

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
		DBOConnection dbo = DBOConnection.getInstance();
		// Points the console at the host and port the directory listens on, as read from the same
		// configuration.
		System.setProperty("ldaptest.url", dbo.getLdap_host() + ":" + dbo.getLdap_port() + "/");
	}

	/**
	 * Runs the console with the lines typed one at a time, as a terminal
	 * gives them (each prompt reads System.in through a new reader).
	 */
	private static String console(String... lines) throws Exception {
		StringBuilder typed = new StringBuilder();
		for (String line : lines)
			typed.append(line).append('\n');
		byte[] bytes = typed.toString().getBytes(StandardCharsets.UTF_8);
		InputStream in = new InputStream() {
			int pos;

			public int read() {
				return pos < bytes.length ? bytes[pos++] & 0xff : -1;
			}

			// Returns at most one line per call, stopping after a newline: for "a\ncn\n" the first
			// call gives the two bytes of "a\n". A buffering reader made for each prompt therefore
			// cannot swallow answers meant for later prompts.
			public int read(byte[] b, int off, int len) {
				if (pos >= bytes.length)
					return -1;
				int n = 0;
				while (n < len && pos < bytes.length && (n == 0 || bytes[pos - 1] != '\n'))
					b[off + n++] = bytes[pos++];
				return n;
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		// The System streams are swapped for the run and restored in finally, even if main throws.
		System.setIn(in);
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			LDAPTest.main(new String[0]);
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void consoleAddsFindsModifiesAndDeletesAnEntry() throws Exception {
		String cn = "t" + System.nanoTime();
		// The letters a, s, m and e start the add, search, modify and end steps, each followed by
		// that step's answers. The checks below expect the mail given at add and the
		// telephoneNumber 5678 set by modify.
		String out = console("a", cn, "inetOrgPerson", "1234", cn + "@mail.example", "Teachers",
				"s", "Teachers", "a",
				"m", cn, "Teachers", "", "5678", "",
				"e");
		assertTrue(out, out.startsWith("认证成功"));
		assertTrue(out, out.contains("add success..."));
		assertTrue(out, out.contains("\tname: ou=Teachers\n"));
		assertTrue(out, out.contains("modify success..."));
		assertTrue(out, out.endsWith("stoped...\n"));
		Entry entry = StandIns.ldap.getEntry("cn=" + cn + DEPT);
		assertEquals(cn + "@mail.example", entry.getAttributeValue("mail"));
		assertEquals("5678", entry.getAttributeValue("telephoneNumber"));
		assertEquals(cn, entry.getAttributeValue("sn"));

		// A second session deletes the same entry, and the directory lookup then finds nothing
		// under that DN.
		out = console("d", cn, "Teachers", "e");
		assertTrue(out, out.contains("delete success..."));
		assertNull(StandIns.ldap.getEntry("cn=" + cn + DEPT));
	}
}
