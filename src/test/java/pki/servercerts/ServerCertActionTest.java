/*
 * Drives ServerCertAction through PkiFixture to write a CA keystore. It then checks the recorded
 * keystore state, the CA certificate's subject and validity, and that PkiCa signs users' PKCS#10
 * requests with that key. caCert reads the written JKS back with the password and alias that the
 * fixture form sets.
 */
package pki.servercerts;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Calendar;

import milara.cert.dao.CertDAO;
import milara.cert.model.Cert;

import org.example.ldappki.ServerCertStateType;
import org.junit.BeforeClass;
import org.junit.Test;

import db.xmlbean.ob.servercertstate.dao.ServerCertStateDAO;
import pki.PkiCa;
import pki.PkiFixture;
import testsupport.StandIns;

public class ServerCertActionTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	private static X509Certificate caCert(String keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream(keystore);
		ks.load(in, "capass".toCharArray());
		in.close();
		return (X509Certificate) ks.getCertificate("ca");
	}

	/** The keystore is written, its state recorded, and PkiCa signs user requests with its key */
	@Test
	public void keystoreIsWrittenRecordedAndSignsUserCertificates() throws Exception {
		String keystore = "target/pki-ca-" + System.nanoTime() + ".jks";
		// A fresh keystore file for each run lets the recorded state be checked against this exact
		// name.
		assertEquals("success", PkiFixture.serverCert(keystore, "365"));
		ServerCertStateType state = new ServerCertStateDAO().getServerCertState();
		assertEquals(keystore, state.getKeystoreName());
		assertEquals("ca", state.getKeyAlias());
		X509Certificate ca = caCert(keystore);
		assertTrue(ca.getSubjectX500Principal().getName().contains("CN=ca.localhost"));

		String user = PkiFixture.user("ca", null);
		PkiCa pkica = PkiCa.getInstance();
		pkica.setUserId(user);
		String signed = pkica.onlineSignCert(PkiFixture.csr(user), null, null);
		X509Certificate cert = new Cert().getCertByBase64Cert(signed);
		assertEquals("CN=" + user, cert.getSubjectX500Principal().getName());
		assertEquals(ca.getSubjectX500Principal(), cert.getIssuerX500Principal());
		// verify throws if the certificate was not signed by the CA's key, which fails the test.
		cert.verify(ca.getPublicKey());
	}

	/** two sessions signing in the same second: each certificate goes to its own user, with its own serial */
	@Test
	public void sessionsKeepTheirUsersAndSerials() throws Exception {
		PkiFixture.ca();
		final String a = PkiFixture.user("ta", null), b = PkiFixture.user("tb", null);
		String csrA = PkiFixture.csr(a), csrB = PkiFixture.csr(b);
		PkiCa pkica = PkiCa.getInstance();
		pkica.setUserId(a);
		// Another thread sets b on the same singleton and is joined before signing. The first
		// signature therefore shows whether that set reached this thread's user, and the null
		// check then confirms that b received no certificate from it.
		Thread other = new Thread(() -> PkiCa.getInstance().setUserId(b));
		other.start();
		other.join();
		X509Certificate first = new Cert().getCertByBase64Cert(pkica.onlineSignCert(csrA, null, null));
		assertNull(new CertDAO().getUserCertStrFromUserPKCS12(b));
		pkica.setUserId(b);
		X509Certificate second = new Cert().getCertByBase64Cert(pkica.onlineSignCert(csrB, null, null));
		assertNotEquals(first.getSerialNumber(), second.getSerialNumber());
	}

	/** availableTime in days maps to one year, 3 or 6 months, or days */
	@Test
	public void availableTimeMapsToValidity() throws Exception {
		// Each case holds the days sent, a Calendar field and an amount. 365 days must mean one
		// calendar year, so a span crossing February 29 ends 366 days after notBefore, not 365.
		int[][] cases = { { 365, Calendar.YEAR, 1 }, { 90, Calendar.MONTH, 3 }, { 180, Calendar.MONTH, 6 },
				{ 30, Calendar.DATE, 30 } };
		for (int[] c : cases) {
			// The file name depends only on the days, so later runs overwrite it.
			String keystore = "target/pki-ca-" + c[0] + ".jks";
			assertEquals("success", PkiFixture.serverCert(keystore, String.valueOf(c[0])));
			X509Certificate ca = caCert(keystore);
			Calendar expected = Calendar.getInstance();
			expected.setTime(ca.getNotBefore());
			expected.add(c[1], c[2]);
			assertEquals("availableTime " + c[0], expected.getTime(), ca.getNotAfter());
		}
	}
}
