/*
 * Issues user certificates signed with the CA key from the keystore that ServerCertStateDAO
 * records. A caller takes the shared instance, calls setUserId on its own thread, then calls
 * onlineSignCert to certify the key in a PKCS#10 request or offlineSignCert to generate a key
 * pair. Both pass through the synchronized sign, which reloads the CA key and advances the shared
 * serial, and both store the certificate on the user's LDAP entry. The offline path also writes a
 * PKCS#12 file and records its path.
 */
package pki;

import db.LDAPDBOperation;
import db.xmlbean.ob.servercertstate.dao.ServerCertStateDAO;
import db.xmlbean.ob.updatepkcs12path.dao.UpdatePKCS12PathDAO;
import db.xmlbean.ob.updatepkcs12path.model.UpdatePKCS12Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.example.ldappki.ServerCertStateType;

import pki.cacerts.RootCACertGenerate;

import tool.GetDate;

/**
 * CA中心: 用ServerCertStateDAO记录的密钥库签发用户证书
 */
public class PkiCa {

	private static PkiCa ca = null;

	/**
	 * Per-thread user id that picks the LDAP entry and names the PKCS#12 file and its key entry,
	 * so setUserId must precede signing on the same thread.
	 */
	private ThreadLocal<String> userId = new ThreadLocal<String>();	//本线程下一次签发的用户

	/**
	 * Last serial issued, read and replaced only inside the synchronized sign.
	 */
	private BigInteger serial = BigInteger.ZERO;	//上一次签发的序列号

	/**
	 * Both are set by loadCaKey on each sign call, and caCert also becomes the second link of the
	 * offline PKCS#12 chain.
	 */
	private PrivateKey caKey;

	private X509Certificate caCert;

	public static synchronized PkiCa getInstance() {
		if (ca == null) {
			Security.addProvider(new BouncyCastleProvider());
			ca = new PkiCa();
		}
		return ca;
	}

	public void setUserId(String userId) {
		this.userId.set(userId);
	}

	/**
	 * 在线签发: 签发用户的PKCS#10请求, 请求无法解析时返回""
	 */
	public String onlineSignCert(String csr, Date notBefore, Date notAfter) throws NoSuchProviderException,
			NoSuchAlgorithmException, CertificateException, InvalidKeyException, SignatureException {
		PKCS10CertificationRequest request = PKCS.getPKCS10Instance(csr);
		// An unparsable or unverified request gives an empty string, and nothing is written to
		// LDAP.
		if (request == null) {
			return "";
		}
		// Missing dates default to now and to the date that GetDate.getnextyearDate derives from
		// the start.
		if (notBefore == null) {
			notBefore = new Date();
		}
		if (notAfter == null) {
			notAfter = GetDate.getnextyearDate(notBefore);
		}
		X509Certificate cert = sign(request.getCertificationRequestInfo().getSubject(), request.getPublicKey(), notBefore, notAfter);
		return saveToLdap(cert);
	}

	/**
	 * 离线签发: 生成用户密钥对并签发证书, 写PKCS#12文件并记录其路径
	 */
	public void offlineSignCert(X509Name subject, int useTime, char[] password) throws NoSuchProviderException,
			NoSuchAlgorithmException, CertificateException, InvalidKeyException, SignatureException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(Test.KEYSIZE);
		KeyPair kp = kpg.generateKeyPair();
		Date date = new Date();
		X509Certificate cert = sign(subject, kp.getPublic(), date, RootCACertGenerate.getNotAfter(date, useTime));
		saveToLdap(cert);

		// PKCS#12文件放在UpdatePKCS12PathDAO.xml所在目录: <userId>.p12
		UpdatePKCS12PathDAO dao = new UpdatePKCS12PathDAO();
		// The file sits beside the DAO's XML file and is named by the user id, for example u1.p12
		// for user u1.
		File p12 = new File(dao.getXmlFile().getParentFile(), userId.get() + ".p12");
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, password);
			// caCert was loaded by the sign call above, and one password protects both the key
			// entry and the file.
			ks.setKeyEntry(userId.get(), kp.getPrivate(), password, new Certificate[] { cert, caCert });
			FileOutputStream out = new FileOutputStream(p12);
			try {
				ks.store(out, password);
			} finally {
				out.close();
			}
		} catch (KeyStoreException | IOException e) {
			throw new CertificateException("PKCS#12文件写入失败", e);
		}

		UpdatePKCS12Path path = new UpdatePKCS12Path();
		path.setUserId(userId.get());
		path.setUpdatePath(p12.getPath());
		dao.Xcreate(path);
	}

	/**
	 * 按pki.Test.signCert的方式签发证书
	 */
	private synchronized X509Certificate sign(X509Name subject, PublicKey pubKey, Date notBefore, Date notAfter)
			throws NoSuchAlgorithmException, CertificateException, InvalidKeyException, SignatureException {
		// Reloading on every call lets a changed keystore record take effect on the next signing.
		loadCaKey();
		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
		certGen.setIssuerDN(caCert.getSubjectX500Principal());
		certGen.setSubjectDN(subject);
		certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false, Test.createAuthorityKeyId(caCert.getPublicKey()));
		certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false, Test.createSubjectKeyId(pubKey));
		certGen.setNotBefore(notBefore);
		certGen.setNotAfter(notAfter);
		// 序列号取签发时刻的日期数字, 同一秒内再签发的顺延
		serial = new BigInteger(GetDate.getDateTimeStr(new Date()).replace(" ", "").replace("-", "").replace(":", "")).max(serial.add(BigInteger.ONE));
		certGen.setSerialNumber(serial);
		certGen.setSignatureAlgorithm("SHA256withRSA");
		certGen.setPublicKey(pubKey);
		return certGen.generate(caKey);
	}

	/**
	 * 从ServerCertStateDAO记录的密钥库读取CA密钥和证书
	 */
	private void loadCaKey() throws InvalidKeyException {
		ServerCertStateType state = new ServerCertStateDAO().getServerCertState();
		if (state == null) {
			throw new InvalidKeyException("没有CA密钥库");
		}
		try {
			// One password opens both the JKS store and the key entry, as RootCACertGenerate
			// writes them.
			char[] pwd = state.getAccessPwd().toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			FileInputStream in = new FileInputStream(state.getKeystoreName());
			try {
				ks.load(in, pwd);
			} finally {
				in.close();
			}
			caKey = (PrivateKey) ks.getKey(state.getKeyAlias(), pwd);
			caCert = (X509Certificate) ks.getCertificate(state.getKeyAlias());
		} catch (Exception e) {
			throw new InvalidKeyException("CA密钥库读取失败", e);
		}
		// An alias missing from the store gives nulls rather than an exception, so this check
		// reports it.
		if (caKey == null || caCert == null) {
			throw new InvalidKeyException("CA密钥库中没有" + state.getKeyAlias());
		}
	}

	/**
	 * 将证书的Base64 DER写入用户的userPKCS12属性
	 */
	private String saveToLdap(X509Certificate cert) throws CertificateException {
		String base64cert = new String(Base64.encode(cert.getEncoded()));
		LDAPDBOperation ldap = LDAPDBOperation.getInstance("ou=people");
		String node = ldap.getDnByUserId(userId.get());
		// The bytes of the Base64 text, not raw DER, are written under the DN found for the
		// thread's user id.
		ldap.userPKCS12(node + ",userPKCS12", base64cert.getBytes());
		ldap.CloseCTX();
		return base64cert;
	}
}
