/*
 * Exercises the certificate application servlets with requests from users signed in through CAS.
 * MatchingUserIdentityByIDServlet records an application when the identification matches, and
 * GetUserApplyCertStateServlet reports it. AcceptUserCertApplicationServlet stores a PKCS#10
 * request, which is either signed at once or left pending, depending on the CAset windows. Every
 * test creates its own directory user, and ldapValue reads back what was stored for that user. The
 * CA keystore from PkiFixture.ca must exist before any signing.
 */
package pki.servlet;

import static org.junit.Assert.*;

import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import milara.cert.dao.CertDAO;
import milara.cert.model.Cert;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import db.xmlbean.ob.caset.dao.CAsetDAO;
import db.xmlbean.ob.userbaseinfo.dao.UserBaseInfoDAO;
import db.xmlbean.ob.userbaseinfo.model.UserBaseInfo;
import pki.PkiFixture;
import testsupport.StandIns;

public class PkiServletTest {
	/**
	 * A window from DAY to NIGHT covers the whole day. DAY to DAY is a window of no length, used
	 * to shut one.
	 */
	private static final String DAY = "00:00:00", NIGHT = "23:59:59";

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
		PkiFixture.ca();
	}

	private static String apply(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new AcceptUserCertApplicationServlet().doGet(request, response);
		return response.getContentAsString();
	}

	/**
	 * Sends the identification, the email and the fixed certificate password pw, through doPost or
	 * doGet, and returns the body as written.
	 */
	private static String match(boolean post, String user, String identification, String email) throws Exception {
		MockHttpServletRequest request = PkiFixture.signedIn(user, "userIdentification", identification, "userEmail",
				email, "userCertPassword", "pw");
		MockHttpServletResponse response = new MockHttpServletResponse();
		if (post)
			new MatchingUserIdentityByIDServlet().doPost(request, response);
		else
			new MatchingUserIdentityByIDServlet().doGet(request, response);
		return response.getContentAsString();
	}

	private static String state(boolean post, String user) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		if (post)
			new GetUserApplyCertStateServlet().doPost(PkiFixture.signedIn(user), response);
		else
			new GetUserApplyCertStateServlet().doGet(PkiFixture.signedIn(user), response);
		return response.getContentAsString();
	}

	/**
	 * Null when nothing is stored, a Base64 certificate once signed, or APPLYINGONLINE followed by
	 * the request while pending.
	 */
	private static String ldapValue(String user) {
		return new CertDAO().getUserCertStrFromUserPKCS12(user);
	}

	/** The request of the signed-in user is stored and, inside both windows, signed at once */
	@Test
	public void onlineApplicationIsSignedInsideBothWindows() throws Exception {
		String user = PkiFixture.user("acc", null);
		// Both flags are on and both windows are open all day, so the request is signed at once.
		new CAsetDAO().Xmodify(true, true, DAY, NIGHT, DAY, NIGHT);
		assertEquals("true", apply(PkiFixture.signedIn(user, "csr", PkiFixture.csr(user))));
		X509Certificate cert = new Cert().getCertByBase64Cert(ldapValue(user));
		assertEquals("CN=" + user, cert.getSubjectX500Principal().getName());
	}

	/** outside the RA or CA window, or with either off, the request stays pending as APPLYINGONLINE+csr */
	@Test
	public void outsideTheWindowsTheRequestStaysPending() throws Exception {
		// Case 0 shuts the second window and case 1 the first. Case 2 turns off the first flag and
		// case 3 the second. In each case the other settings are fully open.
		boolean[][] states = { { true, true }, { true, true }, { false, true }, { true, false } };
		String[][] times = { { DAY, NIGHT, DAY, DAY }, { DAY, DAY, DAY, NIGHT }, { DAY, NIGHT, DAY, NIGHT },
				{ DAY, NIGHT, DAY, NIGHT } };
		for (int i = 0; i < states.length; i++) {
			String user = PkiFixture.user("pend", null), csr = PkiFixture.csr(user);
			new CAsetDAO().Xmodify(states[i][0], states[i][1], times[i][0], times[i][1], times[i][2], times[i][3]);
			// The servlet answers true even when it only stores the request for later.
			assertEquals("true", apply(PkiFixture.signedIn(user, "csr", csr)));
			assertEquals("case " + i, "APPLYINGONLINE" + csr, ldapValue(user));
		}
	}

	/** a request that does not parse, none, or no signed-in user: nothing stored */
	@Test
	public void unusableRequestsAreRefused() throws Exception {
		String user = PkiFixture.user("bad", null);
		// Three refusals: a csr value that does not parse, no csr at all, and a request with no
		// signed-in session user.
		assertEquals("false", apply(PkiFixture.signedIn(user, "csr", "bm90IGEgcmVxdWVzdA==")));
		assertEquals("false", apply(PkiFixture.signedIn(user)));
		assertEquals("false", apply(StandIns.request("csr", PkiFixture.csr(user))));
		assertNull(ldapValue(user));
	}

	/** a request signed with another key than the one it holds: refused, nothing stored */
	@Test
	public void requestSignedWithAnotherKeyIsRefused() throws Exception {
		String user = PkiFixture.user("sig", null);
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		// The request carries the public key of one pair but is signed with the private key of a
		// second pair, so its signature cannot verify.
		String csr = new String(Base64.encode(new PKCS10CertificationRequest("SHA1withRSA", new X500Principal("CN="
				+ user), kpg.generateKeyPair().getPublic(), null, kpg.generateKeyPair().getPrivate()).getEncoded()));
		assertEquals("false", apply(PkiFixture.signedIn(user, "csr", csr)));
		assertNull(ldapValue(user));
	}

	/** The user's data, then the applying data; POST gives the subject DN */
	@Test
	public void applyStateShowsUserOrApplicationData() throws Exception {
		String user = PkiFixture.user("st", null);
		// Before any application only the id and name are listed. After one, the application
		// fields follow.
		assertEquals("userId=" + user + ";userName=Name" + user, state(false, user));
		assertEquals("true", match(true, user, "", user + "@localhost"));
		assertEquals("userId=" + user + ";userName=Name" + user + ";userIdentification=;userEmail=" + user
				+ "@localhost;userCertPassword=", state(false, user));
		// POST answers with the subject DN instead of the field list.
		assertEquals("CN=" + user + ",OU=00001,O=ACMECORP,C=cn", state(true, user));
	}

	/** The record is written when the identification matches, and updated on a second application */
	@Test
	public void identityCheckWritesTheApplicationRecord() throws Exception {
		// The identification stored as carLicense is the value that the match must equal.
		String user = PkiFixture.user("id", "ID42");
		assertEquals("true", match(true, user, "ID42", "a@localhost"));
		UserBaseInfo ubi = new UserBaseInfoDAO().getApplyingUserBaseInfo(user);
		assertEquals("a@localhost", ubi.getEmail());
		assertEquals("pw", ubi.getCertargs().getPrivatekeypwd());
		assertEquals(user, ubi.getX509name().getCN());

		assertEquals("true", match(true, user, "ID42", "b@localhost"));
		// A second match updates the one record rather than adding another.
		assertEquals(1, new UserBaseInfoDAO().getUserBaseInfoById(user).size());
		assertEquals("b@localhost", new UserBaseInfoDAO().getApplyingUserBaseInfo(user).getEmail());
	}

	/** a wrong identification writes nothing; GET writes the record as POST does */
	@Test
	public void identificationMustMatch() throws Exception {
		String user = PkiFixture.user("idx", "ID7");
		// A mismatch answers with an empty body on both POST and GET.
		assertEquals("", match(true, user, "ID8", "x@localhost"));
		assertEquals("", match(false, user, "ID8", "x@localhost"));
		assertNull(new UserBaseInfoDAO().getApplyingUserBaseInfo(user));
		// GET with the right identification writes the record, though its answer is ignored here.
		match(false, user, "ID7", "g@localhost");
		assertEquals("g@localhost", new UserBaseInfoDAO().getApplyingUserBaseInfo(user).getEmail());
	}

	/** A user who holds a certificate is not shown as applying */
	@Test
	public void certificateHolderIsNotApplying() throws Exception {
		String user = PkiFixture.user("hold", null);
		new CAsetDAO().Xmodify(true, true, DAY, NIGHT, DAY, NIGHT);
		assertEquals("true", apply(PkiFixture.signedIn(user, "csr", PkiFixture.csr(user))));
		// Once the request is signed, the state servlet answers false.
		assertEquals("false", state(false, user));
	}

	/** A first application through GET answers true and records the subject as POST does */
	@Test
	public void getRecordsTheSubjectAsPost() throws Exception {
		String user = PkiFixture.user("idg", null);
		assertEquals("true", match(false, user, "", "g@localhost"));
		UserBaseInfo ubi = new UserBaseInfoDAO().getApplyingUserBaseInfo(user);
		// The three subject parts are joined as OU/O/CN so that one comparison checks all of them.
		assertEquals("ACME/Acmecorp/" + user, ubi.getX509name().getOU() + "/" + ubi.getX509name().getO() + "/"
				+ ubi.getX509name().getCN());
	}
}
