package pki;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import javax.security.auth.x500.X500Principal;

import milara.user.dao.UserDAO;
import milara.user.model.User;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.mock.web.MockHttpServletRequest;

import pki.servercerts.ServerCertAction;
import pki.servercerts.ServerCertForm;
import testsupport.StandIns;

/** Shared by the PKI tests: directory users, a CA keystore made by ServerCertAction, PKCS#10 requests. */
public class PkiFixture {
	/**
	 * Set only when the keystore was made; a failed attempt leaves it false, so the next call
	 * retries.
	 */
	private static boolean ca;

	/** a new directory user (cn = uid = id, title teacher) with the given identification (carLicense), or none */
	public static String user(String prefix, String identification) {
		// The nanoTime suffix keeps uid and cn unique in the shared directory.
		String id = prefix + System.nanoTime();
		User u = new User();
		u.setValue(User.User_userId, id);
		u.setValue(User.User_uid, id);
		u.setValue(User.User_userName, "Name" + id);
		u.setValue(User.User_userType, "teacher");
		u.setValue(User.User_mail, id + "@localhost");
		// identification null means the user has none.
		u.setValue(User.User_identification, identification);
		// create reports failure by returning false, so the fixture throws to stop the test here.
		if (!new UserDAO().create(u))
			throw new IllegalStateException("user not created");
		return id;
	}

	/** ServerCertAction's form; availableTime in days as the page sends it */
	public static String serverCert(String keystore, String availableTime) {
		ServerCertForm form = new ServerCertForm();
		form.setServerDomain("ca.localhost");
		form.setAvailableTime(availableTime);
		form.setCollegeCode("10001");
		form.setCollegeGB("Example College");
		form.setAccessPwd("capass");
		form.setKeystoreName(keystore);
		form.setKeyAlias("ca");
		// Returns the forward name, "success" or "fail" as StandIns.mapping defines them.
		return new ServerCertAction().execute(StandIns.mapping(), form, null, null).getName();
	}

	/** the CA keystore PkiCa signs with, made once per run */
	public static synchronized void ca() {
		// synchronized with the flag, so the shared CA keystore, valid 3650 days, is written once
		// per run.
		if (!ca && "success".equals(serverCert("target/pki-test-ca.jks", "3650")))
			ca = true;
	}

	/** a Base64 PKCS#10 request for CN=cn */
	public static String csr(String cn) throws Exception {
		// A second addProvider for the same provider is ignored, so repeated calls do no harm.
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		// The request is signed with the private key of the pair it carries; PkiServletTest builds
		// one that is not.
		return new String(Base64.encode(new PKCS10CertificationRequest("SHA1withRSA", new X500Principal("CN=" + cn),
				kp.getPublic(), null, kp.getPrivate()).getEncoded()));
	}

	/** a request of the user signed in through CAS */
	public static MockHttpServletRequest signedIn(String user, String... params) {
		MockHttpServletRequest request = StandIns.request(params);
		// The attribute under which the CAS client filter keeps the signed-in user.
		request.getSession().setAttribute("edu.yale.its.tp.cas.client.filter.user", user);
		return request;
	}
}
