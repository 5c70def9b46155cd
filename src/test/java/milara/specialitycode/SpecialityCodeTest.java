/*
 * Adds a speciality entry under ou=SPEC to the directory. It then checks that SpecialityCodeDAO
 * finds the name by code, lists it as "code=name", returns null for an unknown code and, given a
 * cn filter, lists exactly one entry.
 */
package milara.specialitycode;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import milara.specialitycode.dao.SpecialityCodeDAO;
import testsupport.StandIns;

public class SpecialityCodeTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	@Test
	public void specialitiesAreListedAndFoundByCode() throws Exception {
		String code = "s" + System.nanoTime();
		StandIns.ldap.add("dn: cn=" + code + ",ou=SPEC,ou=ORG,ou=EXAMPLE,o=Examplesoft,c=cn", "objectClass: inetOrgPerson",
				"cn: " + code, "sn: Physics");
		SpecialityCodeDAO dao = new SpecialityCodeDAO();
		assertEquals("Physics", dao.getSpecialityCodeByCode(code).getName());
		assertTrue(SpecialityCodeDAO.getStrlist().contains(code + "=Physics"));
		assertNull(dao.getSpecialityCodeByCode("none" + code));
		// The constructor's argument works as a filter that matches only the new entry.
		assertEquals(1, new SpecialityCodeDAO("cn=" + code).getList().size());
	}
}
