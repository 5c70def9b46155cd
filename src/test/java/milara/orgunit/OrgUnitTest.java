/*
 * Tests OrgUnitAction and OrgUnitDAO on organizational units in the directory. A unit created with
 * preou root sits directly under the fixed base DN, and each child's entry is nested under its
 * parent's entry, three levels deep here. The DAO reports a unit's parent and its direct children.
 * A duplicate create, a MODIFY and a name with a comma all forward to fail.
 */
package milara.orgunit;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import milara.orgunit.dao.OrgUnitDAO;
import milara.orgunit.model.OrgUnit;
import milara.orgunit.model.OrgUnitForm;
import milara.orgunit.ui.OrgUnitAction;
import testsupport.StandIns;

public class OrgUnitTest {
	/**
	 * The base DN under which units with preou root are created.
	 */
	private static final String ORG = "o=ExampleOrg,c=cn,ou=EXAMPLE,o=Examplesoft,c=cn";

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	/**
	 * Runs OrgUnitAction with a form holding the operation, the unit name and the parent name, and
	 * returns the forward name.
	 */
	private static String act(String typeOption, String ou, String preou) {
		OrgUnitForm form = new OrgUnitForm();
		form.setTypeOption(typeOption);
		form.setOu(ou);
		form.setPreou(preou);
		return new OrgUnitAction().execute(StandIns.mapping(), form, null, null).getName();
	}

	@Test
	public void unitAppearsUnderItsParentAndGoes() throws Exception {
		String dept = "dept" + System.nanoTime(), lab = "lab" + System.nanoTime(), team = "team" + System.nanoTime();
		assertEquals("success", act("CREATE", dept, "root"));
		assertEquals("success", act("CREATE", lab, dept));
		assertEquals("success", act("CREATE", team, lab));
		assertNotNull(StandIns.ldap.getEntry("ou=" + team + ",ou=" + lab + ",ou=" + dept + "," + ORG));

		OrgUnitDAO dao = new OrgUnitDAO();
		OrgUnit unit = dao.getOrgUnitByou(team);
		assertEquals(lab, unit.getPreou());
		// Only lab is a direct child of dept, so team, a grandchild, is not counted.
		assertEquals(1, dao.getChildNodeListByPreou(dept).size());
		assertEquals("root", dao.getOrgUnitByou(dept).getPreou());

		// Deleting team leaves its parent lab in place.
		assertEquals("success", act("DELETE", team, lab));
		assertNull(StandIns.ldap.getEntry("ou=" + team + ",ou=" + lab + ",ou=" + dept + "," + ORG));
		assertNull(new OrgUnitDAO().getOrgUnitByou(team));
		assertNotNull(new OrgUnitDAO().getOrgUnitByou(lab));
	}

	@Test
	public void failedCreateAndModifyForwardToFail() {
		String dept = "dup" + System.nanoTime();
		assertEquals("success", act("CREATE", dept, "root"));
		assertEquals("fail", act("CREATE", dept, "root"));
		// MODIFY on this unit with parent root forwards to fail.
		assertEquals("fail", act("MODIFY", dept, "root"));
		assertEquals("success", act("DELETE", dept, "root"));
		assertEquals("fail", act("CREATE", "Lab,room=101", "root"));
	}
}
