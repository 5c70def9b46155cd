/*
 * Adds a station entry under ou=STATION and checks that StationDAO finds its name by code, lists
 * it as "code-name", returns null for an unknown code and lists one entry for a cn filter.
 */
package milara.station;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import milara.station.dao.StationDAO;
import testsupport.StandIns;

public class StationTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	@Test
	public void stationsAreListedAndFoundByCode() throws Exception {
		String code = "g" + System.nanoTime();
		StandIns.ldap.add("dn: cn=" + code + ",ou=STATION,ou=ORG,ou=EXAMPLE,o=Examplesoft,c=cn", "objectClass: inetOrgPerson",
				"cn: " + code, "sn: Librarian");
		StationDAO dao = new StationDAO();
		// getValue(1) holds the entry's sn, the station's name.
		assertEquals("Librarian", dao.getStationByCode(code).getValue(1));
		assertTrue(StationDAO.getStrlist().contains(code + "-Librarian"));
		assertNull(dao.getStationByCode("none" + code));
		assertEquals(1, new StationDAO("cn=" + code).getList().size());
	}
}
