/*
 * Tests the certificate workflow over the directory, the application records and the mail set up
 * by StandIns.start and PkiFixture.ca. CertAction handles offline applications (CREATE, MODIFY,
 * DELETE), the offline and online signing servlets issue certificates, and CertListServlet and
 * CRLCertListServlet list issued and revoked ones. An application leaves a marker string as the
 * user's certificate value in the directory, read back through CertDAO, plus a record kept by
 * UserBaseInfoDAO in an XML file. Signing replaces the marker with a Base64 certificate. Later
 * tests check the PKCS#12 file, the mailed code, users under an org unit, and how the XML file
 * behaves under several creates, loss and a failing save.
 */
package milara.cert.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.internet.MimeMessage;

import milara.cert.dao.CertDAO;
import milara.cert.model.Cert;
import milara.cert.model.CertForm;

import org.example.ldappki.ServerCertStateType;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.icegreen.greenmail.util.GreenMailUtil;

import db.xmlbean.IXMLBeanObject;
import db.xmlbean.ob.caset.dao.CAsetDAO;
import db.xmlbean.ob.servercertstate.dao.ServerCertStateDAO;
import db.xmlbean.ob.shamatch.dao.SHAMatchDAO;
import db.xmlbean.ob.updatepkcs12path.dao.UpdatePKCS12PathDAO;
import db.xmlbean.ob.updatepkcs12path.model.UpdatePKCS12Path;
import db.xmlbean.ob.userbaseinfo.dao.UserBaseInfoDAO;
import db.xmlbean.ob.userbaseinfo.model.UserBaseInfo;
import pki.PkiFixture;
import pki.servlet.AcceptUserCertApplicationServlet;
import pki.servlet.MatchingUserIdentityByIDServlet;
import testsupport.StandIns;

public class CertTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
		// Runs once before any test, after StandIns.start.
		PkiFixture.ca();
	}

	/**
	 * Fills a CertForm for one user with a name, a credential and a usetime of 365. It runs
	 * CertAction without request or response and returns the forward name.
	 */
	private static String certAction(String typeOption, String user, String password) {
		CertForm form = new CertForm();
		form.setTypeOption(typeOption);
		form.setUid(user);
		form.setName("Name" + user);
		form.setCredential("id-" + user);
		form.setPrivatekeypassword(password);
		form.setUsetime("365");
		return new CertAction().execute(StandIns.mapping(), form, null, null).getName();
	}

	/**
	 * Returns the user's certificate value from the directory. This is a marker such as
	 * APPLYINGOFFLINE while an application is pending, the Base64 certificate once signed, or null
	 * when there is none.
	 */
	private static String ldapValue(String user) {
		return new CertDAO().getUserCertStrFromUserPKCS12(user);
	}

	/**
	 * Returns the user's application record that is still pending, or null when there is none.
	 */
	private static UserBaseInfo applying(String user) {
		return new UserBaseInfoDAO().getApplyingUserBaseInfo(user);
	}

	/**
	 * When crl is true the revoked-certificate list servlet runs, otherwise the certificate list
	 * servlet.
	 */
	private static String list(boolean crl, String... params) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		if (crl)
			new CRLCertListServlet().doGet(StandIns.request(params), response);
		else
			new CertListServlet().doGet(StandIns.request(params), response);
		return response.getContentAsString();
	}

	/**
	 * Posts UserId to OfflineSignCertServlet. The body is the text true or false.
	 */
	private static String signOffline(String user) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new OfflineSignCertServlet().doPost(StandIns.request("UserId", user), response);
		return response.getContentAsString();
	}

	/** The offline application writes the LDAP marker and the record, MODIFY resets, DELETE cancels */
	@Test
	public void offlineApplicationIsResetAndCancelled() {
		String user = PkiFixture.user("app", null);
		assertEquals("success", certAction("CREATE", user, "pw1"));
		assertEquals("APPLYINGOFFLINE", ldapValue(user));
		assertEquals("pw1", applying(user).getCertargs().getPrivatekeypwd());

		assertEquals("success", certAction("MODIFY", user, "pw2"));
		assertEquals("pw2", applying(user).getCertargs().getPrivatekeypwd());
		assertEquals(user, applying(user).getX509name().getCN());
		// A second CREATE for the same user replaces the password in place, and the count check
		// shows that there is still one record.
		assertEquals("success", certAction("CREATE", user, "pw3"));
		assertEquals("pw3", applying(user).getCertargs().getPrivatekeypwd());
		assertEquals(1, new UserBaseInfoDAO().getUserBaseInfoById(user).size());

		// DELETE clears both the directory marker and the pending record.
		assertEquals("success", certAction("DELETE", user, "pw3"));
		assertNull(ldapValue(user));
		assertNull(applying(user));
	}

	/** An application listed as pending, a signed one as issued with its serial; by user type and by state */
	@Test
	public void certificatesAreListedWithTheirState() throws Exception {
		String prefix = "lst" + System.nanoTime();
		String pending = PkiFixture.user(prefix + "a", null);
		String issued = PkiFixture.user(prefix + "b", null);
		certAction("CREATE", pending, "pw");
		certAction("CREATE", issued, "pw");
		assertEquals("true", signOffline(issued));
		Cert cert = new Cert();
		X509Certificate x509 = cert.getCertByBase64Cert(ldapValue(issued));
		assertNotNull(x509);

		String list = list(false, "searchuid", prefix);
		// Splitting on <cert> gives the text before the first entry plus one piece per entry, so 3
		// means two entries.
		String[] entries = list.split("<cert>");
		assertEquals(3, entries.length);
		// The entry order is not fixed, so each entry is picked by the user it contains.
		String a = entries[1].contains(pending) ? entries[1] : entries[2];
		String b = entries[1].contains(issued) ? entries[1] : entries[2];
		// The pending application shows -- as its serial along with one state text. The issued one
		// shows its real serial along with another state text.
		assertTrue(a.contains("<serialnumber><![CDATA[ -- ]]>") && a.contains("身份待审核"));
		assertTrue(b.contains("<serialnumber><![CDATA[" + x509.getSerialNumber() + "]]>") && b.contains("证书已颁发"));
		// The validity is shown as notBefore -- notAfter. The values are the ones Cert filled in
		// when it parsed the certificate.
		assertTrue(b.contains(cert.getValue(Cert.PRO_NOTBEFOR) + " -- " + cert.getValue(Cert.PRO_NOTAFTER)));

		// Filtering by usertype teacher keeps both entries, and filtering by student keeps none.
		assertEquals(3, list(false, "searchuid", prefix, "usertype", "teacher").split("<cert>").length);
		assertFalse(list(false, "searchuid", prefix, "usertype", "student").contains("<cert>"));
		// filtered by state: pending applications, or issued certificates (NOCERT); a second signing answers false
		list = list(false, "searchuid", prefix, "usercert", "APPLYING");
		assertTrue(list.contains(pending) && !list.contains(issued));
		list = list(false, "searchuid", prefix, "usercert", "NOCERT");
		assertTrue(list.contains(issued) && !list.contains(pending));

		MockHttpServletResponse response = new MockHttpServletResponse();
		// Online signing for a user who already holds a certificate answers false.
		new OnlineSignCertServlet().doPost(StandIns.request("UserId", issued), response);
		assertEquals("false", response.getContentAsString());
		// revoked: no longer listed
		Cert revoked = new Cert();
		// Recording the serial as revoked through CertDAO drops the issued certificate from the
		// list.
		revoked.setValue(Cert.PRO_SERIALNUMBER, x509.getSerialNumber().toString());
		revoked.setValue(Cert.PRO_USERUID, issued);
		assertTrue(new CertDAO().create(revoked));
		list = list(false, "searchuid", prefix);
		assertTrue(list.contains(pending) && !list.contains(issued));
	}

	/** A signing that fails (the CA keystore does not open) answers false */
	@Test
	public void failedOfflineSigningAnswersFalse() throws Exception {
		String user = PkiFixture.user("nca", null);
		certAction("CREATE", user, "pw");
		ServerCertStateType s = new ServerCertStateDAO().getServerCertState();
		// The current CA settings are kept so that the finally block can restore them exactly.
		String[] v = { s.getServerDomain(), s.getKeystoreName(), s.getAccessPwd(), s.getKeyAlias(), s.getAvailableTime() };
		// Only the access password is changed, by appending one character.
		new ServerCertStateDAO().Xmodify(v[0], v[1], v[2] + "x", v[3], v[4]);
		try {
			assertEquals("false", signOffline(user));
		} finally {
			// Restoring in finally keeps later tests able to sign even when the assertion fails.
			new ServerCertStateDAO().Xmodify(v[0], v[1], v[2], v[3], v[4]);
		}
	}

	/** A revoked certificate is listed by uid, name and serial inside the time range only */
	@Test
	public void revokedCertificatesAreListedInsideTheRange() throws Exception {
		String user = "crl" + System.nanoTime();
		// The leading 9 keeps the serial numeric. Further down, 8 followed by the serial is a
		// different serial that must not match.
		String serial = "9" + System.nanoTime();
		Cert cert = new Cert();
		cert.setValue(Cert.PRO_SERIALNUMBER, serial);
		cert.setValue(Cert.PRO_USERUID, user);
		cert.setValue(Cert.PRO_USERNAME, "Li" + user);
		assertTrue(new CertDAO().create(cert));

		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new Date());
		// Yesterday is now minus 86400000 ms, one day, so a range covering only yesterday must
		// miss a record created today.
		String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
		String list = list(true, "uid", user, "starttime", today, "endtime", today);
		assertTrue(list.contains("<serialnumber><![CDATA[" + serial + "]]>"));
		assertTrue(list.contains("<name><![CDATA[Li" + user + "]]>"));
		assertTrue(list(true, "name", "Li" + user, "serialnumber", serial, "starttime", today,
				"endtime", today).contains(serial));
		assertFalse(list(true, "uid", user, "starttime", yesterday, "endtime", yesterday)
				.contains(serial));
		// A serial filter that differs from the stored serial hides the record.
		assertFalse(list(true, "uid", user, "serialnumber", "8" + serial, "starttime", today,
				"endtime", today).contains(serial));
	}

	/** Certificate in LDAP, a PKCS#12 file that opens with the user's password, its path recorded */
	@Test
	public void offlineSigningWritesCertificateAndPkcs12() throws Exception {
		String user = PkiFixture.user("off", null);
		assertEquals("success", certAction("CREATE", user, "secret1"));
		assertEquals("true", signOffline(user));

		X509Certificate cert = new Cert().getCertByBase64Cert(ldapValue(user));
		assertTrue(cert.getSubjectX500Principal().getName().contains("CN=" + user));
		// The PKCS#12 path is found by scanning every recorded path for this user, and the last
		// match wins.
		String path = null;
		for (IXMLBeanObject o : new UpdatePKCS12PathDAO().fillList())
			if (o.getValue(UpdatePKCS12Path.PRO_USERID).equals(user))
				path = o.getValue(UpdatePKCS12Path.PRO_UPDATEPATH);
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(path);
		// Loading with the application password shows the file is protected by it, because load
		// throws on a wrong password.
		p12.load(in, "secret1".toCharArray());
		in.close();
		String alias = p12.aliases().nextElement();
		assertTrue(p12.getKey(alias, "secret1".toCharArray()) instanceof PrivateKey);
		// The key entry's certificate must equal the one stored in the directory.
		assertEquals(cert, p12.getCertificate(alias));
	}

	/** The pending online request is signed, the application marked applied, the code stored and mailed */
	@Test
	public void onlineSigningSignsMarksAndMailsTheCode() throws Exception {
		String user = PkiFixture.user("onl", null);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The user first passes identity matching, with an email address at localhost where the
		// test mail server receives.
		new MatchingUserIdentityByIDServlet().doPost(PkiFixture.signedIn(user, "userIdentification", "", "userEmail",
				user + "@localhost", "userCertPassword", "pw"), response);
		assertEquals("true", response.getContentAsString());
		// The time windows are widened to the whole day (00:00:00 to 23:59:59) before the
		// application is submitted.
		new CAsetDAO().Xmodify(false, false, "00:00:00", "23:59:59", "00:00:00", "23:59:59");
		new AcceptUserCertApplicationServlet().doGet(PkiFixture.signedIn(user, "csr", PkiFixture.csr(user)),
				new MockHttpServletResponse());
		// The online marker is only checked as a prefix, and more text may follow it.
		assertTrue(ldapValue(user).startsWith("APPLYINGONLINE"));

		// Counting the mails first lets the wait below look for exactly one new message.
		int mails = StandIns.mail.getReceivedMessages().length;
		response = new MockHttpServletResponse();
		// starttime and endtime set the validity days, which are checked below against notBefore
		// and notAfter.
		new OnlineSignCertServlet().doPost(StandIns.request("UserId", user, "starttime", "2030-01-01", "endtime",
				"2031-06-30"), response);
		assertEquals("true", response.getContentAsString());
		X509Certificate cert = new Cert().getCertByBase64Cert(ldapValue(user));
		assertEquals("CN=" + user, cert.getSubjectX500Principal().getName());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("2030-01-01", day.format(cert.getNotBefore()));
		assertEquals("2031-06-30", day.format(cert.getNotAfter()));
		assertNull(applying(user));
		assertTrue(new UserBaseInfoDAO().getUserBaseInfoById(user).get(0).isState());

		assertTrue(StandIns.mail.waitForIncomingEmail(5000, mails + 1));
		MimeMessage mail = StandIns.mail.getReceivedMessages()[mails];
		assertEquals(user + "@localhost", mail.getAllRecipients()[0].toString());
		String code = GreenMailUtil.getBody(mail).trim();
		// The mail body is the code. Deleting it by value succeeds, which shows that the code was
		// stored.
		assertTrue(new SHAMatchDAO().Xdelete(code));
	}

	/** The LDAP marker is written for a user kept under an org unit of ou=people */
	@Test
	public void offlineApplicationOfUserUnderAnOrgUnit() throws Exception {
		// The user entry sits one level below ou=people, under a new unit created here.
		String user = "ou" + System.nanoTime(), ou = "ou=Staff" + user + ",ou=people,ou=EXAMPLE,o=Examplesoft,c=cn";
		StandIns.ldap.add("dn: " + ou, "objectClass: organizationalUnit", "ou: Staff" + user);
		StandIns.ldap.add("dn: cn=" + user + "," + ou, "objectClass: inetOrgPerson", "cn: " + user, "sn: Li", "uid: " + user);
		assertEquals("success", certAction("CREATE", user, "pw"));
		assertEquals("APPLYINGOFFLINE", ldapValue(user));
	}

	/**
	 * Builds an application record from a CertForm with only the uid and the password set.
	 */
	private static UserBaseInfo record(String user) {
		CertForm form = new CertForm();
		form.setUid(user);
		form.setPrivatekeypassword("pw");
		return form.getUserBaseInfo();
	}

	/** The application records, created on one DAO from no file: each kept with its own row id; a signed one is followed by a new one */
	@Test
	public void applicationsCreatedOnOneDAOAreAllKept() {
		String user = "one" + System.nanoTime();
		// Deleting the XML file first makes the DAO start from no file.
		new UserBaseInfoDAO().getXmlFile().delete();
		UserBaseInfoDAO dao = new UserBaseInfoDAO();
		assertTrue(dao.Xcreate(record(user + "a")));
		assertTrue(dao.Xcreate(record(user + "b")));
		UserBaseInfo a = applying(user + "a");
		// Two creates on the same DAO must give distinct row ids.
		assertNotEquals(a.getRowId(), applying(user + "b").getRowId());
		assertTrue(dao.XmodifyApplyed(a));
		// Once a is marked applied, a new application for a adds a second record instead of
		// replacing the first.
		assertTrue(dao.Xcreate(record(user + "a")));
		assertEquals(2, new UserBaseInfoDAO().getUserBaseInfoById(user + "a").size());
	}

	/** The application records: a file gone after reading is written back whole; a save that keeps failing (a folder stands where the file goes) answers false */
	@Test
	public void applicationFileLostOrUnwritable() throws Exception {
		String user = "lost" + System.nanoTime();
		assertTrue(new UserBaseInfoDAO().Xcreate(record(user)));
		UserBaseInfoDAO dao = new UserBaseInfoDAO();
		File file = dao.getXmlFile();
		// The file is removed after the DAO was constructed, yet fillList must still return the
		// record.
		assertTrue(file.delete());
		assertTrue(dao.fillList().stream().anyMatch(o -> user.equals(o.getValue(0))));
		assertNotNull(applying(user));
		assertTrue(new UserBaseInfoDAO().Xcreate(record(user + "b")));

		dao = new UserBaseInfoDAO();
		// The file content is saved so that the finally block can put it back.
		byte[] kept = Files.readAllBytes(file.toPath());
		// A directory with the file's name makes every save fail.
		assertTrue(file.delete() && file.mkdir());
		try {
			assertFalse(dao.Xcreate(record(user + "c")));
		} finally {
			// Removes the directory and writes the saved bytes back for later tests.
			file.delete();
			Files.write(file.toPath(), kept);
		}
	}
}
