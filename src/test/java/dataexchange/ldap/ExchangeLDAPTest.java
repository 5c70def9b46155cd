/*
 * Follows one ExchangeLDAP entry through its life. A first exchange adds it under ou=people and
 * answers the cn, and a repeat answers "true" and updates mail. One without sn answers "" and
 * leaves mail alone, and then delete removes the entry.
 */
package dataexchange.ldap;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import db.DBOConnection;
import testsupport.StandIns;

public class ExchangeLDAPTest {
	private static final String PEOPLE = ",ou=people,ou=EXAMPLE,o=Examplesoft,c=cn";

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/** a connection as an exchange run opens it, entries under ou=people of the searchbase */
	private static ExchangeLDAP open() {
		// Settings come from DBOConnection, with host and port joined as host:port/.
		DBOConnection c = DBOConnection.getInstance();
		ExchangeLDAP exchange = new ExchangeLDAP(c.getLdap_driver(), c.getLdap_host() + ":" + c.getLdap_port() + "/",
				c.getLdap_authentication(), c.getLdap_searchbase(), c.getLdap_rootdn(), c.getLdap_password());
		exchange.setOu("ou=people");
		assertTrue(exchange.isFlag());
		return exchange;
	}

	@Test
	public void entryIsAddedModifiedAndDeleted() throws Exception {
		// nanoTime gives a cn that earlier runs against the same directory did not use.
		String cn = "ex" + System.nanoTime();
		ExchangeLDAP exchange = open();
		assertEquals(cn, exchange.exchange(new String[][] { { "cn", cn }, { "sn", "Zhao" }, { "mail", "a@example.cn" } }));
		exchange.CloseCTX();
		// Read straight from the directory, the new entry's uid equals its cn.
		assertEquals(cn, StandIns.ldap.getEntry("cn=" + cn + PEOPLE).getAttributeValue("uid"));
		assertEquals("a@example.cn", StandIns.ldap.getEntry("cn=" + cn + PEOPLE).getAttributeValue("mail"));

		exchange = open();
		assertEquals("true", exchange.exchange(new String[][] { { "cn", cn }, { "sn", "Zhao" }, { "mail", "b@example.cn" } }));
		exchange.CloseCTX();
		assertEquals("b@example.cn", StandIns.ldap.getEntry("cn=" + cn + PEOPLE).getAttributeValue("mail"));

		exchange = open();
		assertEquals("", exchange.exchange(new String[][] { { "cn", cn }, { "mail", "c@example.cn" } }));
		assertEquals("b@example.cn", StandIns.ldap.getEntry("cn=" + cn + PEOPLE).getAttributeValue("mail"));
		// delete takes the name relative to the searchbase.
		assertTrue(exchange.delete(cn + ",ou=people"));
		assertNull(StandIns.ldap.getEntry("cn=" + cn + PEOPLE));
		exchange.CloseCTX();
	}
}
