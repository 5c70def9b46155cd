/*
 * Tests the DAOs that keep settings in XML files. Values written by one instance must be read by a
 * fresh one, a create on an existing row id replaces that record, and deletes report whether
 * anything was removed. Files that go missing, fail to parse or cannot be written are covered too.
 * Row ids carry System.nanoTime so tests sharing the same files do not collide, and tests that
 * turn a file into junk or a folder put the old bytes back in finally.
 */
package db.xmlbean.ob;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.example.ldap.CasetsType;
import org.example.ldappkiloginset.LoginsetType;
import org.junit.Test;

import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanDAO;
import db.xmlbean.ob.caset.dao.CAsetDAO;
import db.xmlbean.ob.certargs.dao.CertArgsDAO;
import db.xmlbean.ob.certargs.model.CertArgs;
import db.xmlbean.ob.loginset.dao.LoginsetDAO;
import db.xmlbean.ob.shamatch.dao.SHAMatchDAO;
import db.xmlbean.ob.updatepkcs12path.dao.UpdatePKCS12PathDAO;
import db.xmlbean.ob.updatepkcs12path.model.UpdatePKCS12Path;
import db.xmlbean.ob.x509name.dao.X509NameDAO;
import db.xmlbean.ob.x509name.model.X509Name;

/** The settings DAOs keep their values in the XML file beside their class */
public class SettingsDAOTest {

	/**
	 * Fills every property with v and its index, then overrides CN, so the other fields hold known
	 * values such as v0.
	 */
	private static X509Name name(String rowId, String cn) {
		X509Name name = new X509Name(rowId);
		for (int i = 0; i < name.getPropertyList().size(); i++)
			name.setValue(i, "v" + i);
		name.setCN(cn);
		return name;
	}

	/**
	 * The password is pw plus the row id, so a read-back shows which record it came from.
	 */
	private static CertArgs certArgs(String rowId, String useTime) {
		CertArgs args = new CertArgs(rowId);
		args.setPrivatekeypwd("pw" + rowId);
		args.setUsetime(useTime);
		return args;
	}

	private static UpdatePKCS12Path path(String userId, String updatePath) {
		UpdatePKCS12Path path = new UpdatePKCS12Path();
		path.setUserId(userId);
		path.setUpdatePath(updatePath);
		return path;
	}

	/**
	 * Counts list entries with the row id, so a result of 1 shows a repeated create added no
	 * duplicate.
	 */
	private static int count(XMLBeanDAO dao, String rowId) {
		int n = 0;
		for (IXMLBeanObject obj : dao.getList())
			if (rowId.equals(obj.getRowId()))
				n++;
		return n;
	}

	/** each starts on a missing file, adds to it on the same instance, and a new instance reads the values back */
	@Test
	public void valuesAreSavedAndReadBackFromTheFile() {
		for (XMLBeanDAO dao : new XMLBeanDAO[] { new CAsetDAO(), new LoginsetDAO(), new SHAMatchDAO(),
				new UpdatePKCS12PathDAO(), new X509NameDAO(), new CertArgsDAO() })
			dao.getXmlFile().delete();
		// The id keeps this run's rows apart from rows that earlier tests left in the same files.
		String id = "" + System.nanoTime();

		CAsetDAO caset = new CAsetDAO();
		// Two modifies on one instance; the fresh instance below must see only the second set.
		assertTrue(caset.Xmodify(false, true, "01:00:00", "02:00:00", "03:00:00", "04:00:00"));
		assertTrue(caset.Xmodify(true, false, "08:00:00", "18:00:00", "09:00:00", "17:00:00"));
		CasetsType ca = new CAsetDAO().getCaSetting();
		// Fields are joined into one string so one assertion reports all six.
		assertEquals("true false 08:00:00 18:00:00 09:00:00 17:00:00", ca.getSetcaState() + " " + ca.getSetraState()
				+ " " + ca.getSetcaStarttime() + " " + ca.getSetcaEndtime() + " " + ca.getSetraStarttime() + " "
				+ ca.getSetraEndtime());

		LoginsetDAO loginset = new LoginsetDAO();
		assertTrue(loginset.Xmodify(false, true, false, true, false));
		assertTrue(loginset.Xmodify(true, false, true, false, true));
		LoginsetType login = new LoginsetDAO().getLoginseting();
		assertEquals("true false true false true", login.getInCollege() + " " + login.getHavestatus() + " "
				+ login.getHaveRegistration() + " " + login.getOnPosition() + " " + login.getHavePKCS12());

		SHAMatchDAO sha = new SHAMatchDAO();
		// Both creates use one instance, and Xdelete on new instances returns true, showing both
		// values reached the file.
		assertTrue(sha.Xcreate("a" + id));
		assertTrue(sha.Xcreate("b" + id));
		assertTrue(new SHAMatchDAO().Xdelete("a" + id));
		assertTrue(new SHAMatchDAO().Xdelete("b" + id));

		UpdatePKCS12PathDAO paths = new UpdatePKCS12PathDAO();
		assertTrue(paths.Xcreate(path("a" + id, "/p12/a.p12")));
		assertTrue(paths.Xcreate(path("b" + id, "/p12/b.p12")));
		// A new instance makes the lookups come from the file, not from the writer's memory.
		paths = new UpdatePKCS12PathDAO();
		assertEquals("/p12/a.p12", paths.getUpdatePKCS12PathById("a" + id).getUpdatePath());
		assertEquals("/p12/b.p12", paths.getUpdatePKCS12PathById("b" + id).getUpdatePath());

		X509NameDAO names = new X509NameDAO();
		assertTrue(names.Xcreate(name("a" + id, "Zhang San")));
		assertTrue(names.Xcreate(name("b" + id, "Li Si")));
		names = new X509NameDAO();
		assertEquals("Zhang San", names.getX509NameById("a" + id).getCN());
		// getC gives v0, the value name() put at property index 0.
		assertEquals("Li Si v0", names.getX509NameById("b" + id).getCN() + " " + names.getX509NameById("b" + id).getC());

		CertArgsDAO args = new CertArgsDAO();
		assertTrue(args.Xcreate(certArgs("a" + id, "1")));
		assertTrue(args.Xcreate(certArgs("b" + id, "3650")));
		args = new CertArgsDAO();
		// Value 0 holds the password and value 1 the use time.
		assertEquals("pwa" + id + " 1", args.getCertArgsById("a" + id).getValue(0) + " "
				+ args.getCertArgsById("a" + id).getValue(1));
		assertEquals("3650", args.getCertArgsById("b" + id).getUsetime());
	}

	@Test
	public void createOnExistingRowIdModifiesAndDeletedRecordIsGone() {
		String id = "r" + System.nanoTime();
		assertTrue(new X509NameDAO().Xcreate(name(id, "Zhang San")));
		// The same row id again; the count and CN below show it replaced the first record.
		assertTrue(new X509NameDAO().Xcreate(name(id, "Wang Wu")));
		X509NameDAO names = new X509NameDAO();
		assertEquals(1, count(names, id));
		assertEquals("Wang Wu", names.getX509NameById(id).getCN());
		// After delete, a fresh instance finds nothing for the id.
		assertTrue(names.Xdelete(names.getX509NameById(id)));
		assertNull(new X509NameDAO().getX509NameById(id));

		assertTrue(new CertArgsDAO().Xcreate(certArgs(id, "1")));
		assertTrue(new CertArgsDAO().Xcreate(certArgs(id, "6")));
		CertArgsDAO args = new CertArgsDAO();
		assertEquals(1, count(args, id));
		assertEquals("6", args.getCertArgsById(id).getUsetime());
		assertTrue(args.Xdelete(args.getCertArgsById(id)));
		assertNull(new CertArgsDAO().getCertArgsById(id));

		// A row id never stored gives false.
		assertFalse(new SHAMatchDAO().Xdelete(id));
	}

	@Test
	public void pkcs12PathDeleteOnlyClearsAnActiveEntry() {
		String user = "p" + System.nanoTime();
		assertTrue(new UpdatePKCS12PathDAO().Xcreate(path(user, "/p12/old.p12")));
		// The first delete clears the entry, the second finds nothing and gives false, and a later
		// create with a new path is read back.
		assertTrue(new UpdatePKCS12PathDAO().Xdelete(user));
		assertNull(new UpdatePKCS12PathDAO().getUpdatePKCS12PathById(user));
		assertFalse(new UpdatePKCS12PathDAO().Xdelete(user));

		assertTrue(new UpdatePKCS12PathDAO().Xcreate(path(user, "/p12/new.p12")));
		UpdatePKCS12PathDAO paths = new UpdatePKCS12PathDAO();
		assertEquals("/p12/new.p12", paths.getUpdatePKCS12PathById(user).getUpdatePath());
	}

	/** creates on one instance see the records before them: row ids past 9 stay apart, a repeated row id modifies */
	@Test
	public void createsOnOneInstanceSeeTheRecordsBefore() {
		String id = "o" + System.nanoTime();
		for (int i = 0; i < 6; i++) {
			// A new instance each round, so the later creates read the earlier records from the
			// file.
			UpdatePKCS12PathDAO paths = new UpdatePKCS12PathDAO();
			assertTrue(paths.Xcreate(path(id + "a" + i, "/p12/a.p12")));
			assertTrue(paths.Xcreate(path(id + "b" + i, "/p12/b.p12")));
		}
		Set<String> rowIds = new HashSet<String>();
		// Set.add returns false for a repeated row id, which fails the test.
		for (IXMLBeanObject obj : new UpdatePKCS12PathDAO().getList())
			if (obj.getValue(UpdatePKCS12Path.PRO_USERID).startsWith(id))
				assertTrue(rowIds.add(obj.getRowId()));
		assertEquals(12, rowIds.size());

		X509NameDAO names = new X509NameDAO();
		// Two creates with the same row id on one instance; the fresh count of 1 shows the second
		// replaced the first.
		assertTrue(names.Xcreate(name(id, "Zhang San")));
		assertTrue(names.Xcreate(name(id, "Wang Wu")));
		assertEquals(1, count(new X509NameDAO(), id));
		CertArgsDAO args = new CertArgsDAO();
		assertTrue(args.Xcreate(certArgs(id, "1")));
		assertTrue(args.Xcreate(certArgs(id, "6")));
		assertEquals(1, count(new CertArgsDAO(), id));
	}

	/** a file gone after reading is written back with its records; a delete before any file finds nothing */
	@Test
	public void lostFileIsWrittenBackAndDeleteWithoutFileFindsNothing() {
		String id = "l" + System.nanoTime();
		assertTrue(new X509NameDAO().Xcreate(name(id, "Zhang San")));
		assertTrue(new CertArgsDAO().Xcreate(certArgs(id, "1")));
		X509NameDAO names = new X509NameDAO();
		CertArgsDAO args = new CertArgsDAO();
		// The files are deleted after both instances have read them.
		assertTrue(names.getXmlFile().delete() && args.getXmlFile().delete());
		// The counts of 1 on these instances and the lookups on fresh ones show the records
		// outlived the missing file.
		names.setList(names.fillList());
		args.setList(args.fillList());
		assertEquals("1 1", count(names, id) + " " + count(args, id));
		assertEquals("Zhang San 1", new X509NameDAO().getX509NameById(id).getCN() + " "
				+ new CertArgsDAO().getCertArgsById(id).getUsetime());

		// With every file gone, deletes on fresh instances give false for each DAO.
		for (XMLBeanDAO dao : new XMLBeanDAO[] { names, args, new SHAMatchDAO(), new UpdatePKCS12PathDAO() })
			dao.getXmlFile().delete();
		assertFalse(new X509NameDAO().Xdelete(name(id, "Zhang San")));
		assertFalse(new CertArgsDAO().Xdelete(certArgs(id, "1")));
		assertFalse(new SHAMatchDAO().Xdelete(id));
		assertFalse(new UpdatePKCS12PathDAO().Xdelete(id));
	}

	/** a save that keeps failing (a folder stands where the file goes) answers false */
	@Test
	public void createWhoseSaveKeepsFailingAnswersFalse() throws Exception {
		String id = "f" + System.nanoTime();
		// This create makes sure the file exists with content to keep.
		assertTrue(new CertArgsDAO().Xcreate(certArgs(id, "1")));
		CertArgsDAO args = new CertArgsDAO();
		File file = args.getXmlFile();
		// The bytes are kept first so finally can remove the directory and put the file back.
		byte[] kept = Files.readAllBytes(file.toPath());
		assertTrue(file.delete() && file.mkdir());
		try {
			assertFalse(args.Xcreate(certArgs(id + "b", "1")));
		} finally {
			// Removes the empty directory before the saved bytes are written back.
			file.delete();
			Files.write(file.toPath(), kept);
		}
	}

	/** a data file that does not parse is replaced by the next create, as a missing one */
	@Test
	public void fileThatDoesNotParseIsReplacedByTheNextCreate() throws Exception {
		String id = "m" + System.nanoTime();
		XMLBeanDAO[] daos = { new X509NameDAO(), new CertArgsDAO(), new UpdatePKCS12PathDAO(), new SHAMatchDAO() };
		byte[][] kept = new byte[daos.length][];
		for (int i = 0; i < daos.length; i++) {
			// null marks a file that did not exist, so finally deletes it rather than restoring
			// it.
			kept[i] = daos[i].getXmlFile().exists() ? Files.readAllBytes(daos[i].getXmlFile().toPath()) : null;
			// Every file is overwritten with text that is not XML.
			Files.write(daos[i].getXmlFile().toPath(), "not xml".getBytes());
		}
		try {
			assertTrue(new X509NameDAO().Xcreate(name(id, "Zhang San")));
			assertTrue(new CertArgsDAO().Xcreate(certArgs(id, "1")));
			assertTrue(new UpdatePKCS12PathDAO().Xcreate(path(id, "/p12/" + id + ".p12")));
			assertTrue(new SHAMatchDAO().Xcreate(id));
			// The last part, Xdelete giving true, shows the SHAMatch create was saved.
			assertEquals("Zhang San 1 /p12/" + id + ".p12 true", new X509NameDAO().getX509NameById(id).getCN() + " "
					+ new CertArgsDAO().getCertArgsById(id).getUsetime() + " "
					+ new UpdatePKCS12PathDAO().getUpdatePKCS12PathById(id).getUpdatePath() + " " + new SHAMatchDAO().Xdelete(id));
		} finally {
			for (int i = 0; i < daos.length; i++)
				if (kept[i] == null)
					daos[i].getXmlFile().delete();
				else
					Files.write(daos[i].getXmlFile().toPath(), kept[i]);
		}
	}
}
