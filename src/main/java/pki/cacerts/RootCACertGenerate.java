/*
 * Makes a self-signed CA certificate and stores it with its RSA private key in a JKS file, and
 * supplies the validity rule that offline user certificates share.
 */
package pki.cacerts;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import pki.Test;

/**
 * 生成服务器(CA)根证书，保存到JKS密钥库
 */
public class RootCACertGenerate {

	public void generateServerCert(X509Name subject, int useTime, String keystoreName, String keyAlias, String accessPwd) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(Test.KEYSIZE);
		KeyPair kp = kpg.generateKeyPair();

		Date date = new Date();
		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
		// The serial is the creation time in milliseconds, and the issuer equals the subject
		// because the certificate is signed with its own key.
		certGen.setSerialNumber(BigInteger.valueOf(date.getTime()));
		certGen.setIssuerDN(subject);
		certGen.setSubjectDN(subject);
		certGen.setNotBefore(date);
		certGen.setNotAfter(getNotAfter(date, useTime));
		certGen.setPublicKey(kp.getPublic());
		certGen.setSignatureAlgorithm("SHA256withRSA");
		// Critical basic constraints mark the certificate as a CA.
		certGen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
		X509Certificate cert = certGen.generate(kp.getPrivate());

		// 与pki.Test.signCert读取的密钥库相同: JKS, 库与密钥同一口令
		char[] pwd = accessPwd.toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, pwd);
		ks.setKeyEntry(keyAlias, kp.getPrivate(), pwd, new Certificate[] { cert });
		// An existing file at keystoreName is overwritten.
		FileOutputStream out = new FileOutputStream(keystoreName);
		try {
			ks.store(out, pwd);
		} finally {
			out.close();
		}
	}

	/**
	 * 有效期: 1 = 一年, 3或6 = 月, 30或3650 = 天
	 */
	public static Date getNotAfter(Date notBefore, int useTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(notBefore);
		// 1 adds a year, and 3 or 6 add that many months. Any other value counts as days, so 12
		// gives 12 days and 3650 gives about ten years.
		if (useTime == 1) {
			cal.add(Calendar.YEAR, 1);
		} else if (useTime == 3 || useTime == 6) {
			cal.add(Calendar.MONTH, useTime);
		} else {
			cal.add(Calendar.DATE, useTime);
		}
		return cal.getTime();
	}
}
