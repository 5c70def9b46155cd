/*
 * Turns a certification request string into a PKCS#10 request and checks its signature, giving
 * null whenever parsing throws, yields nothing, or verification fails.
 */
package pki;

import java.security.Security;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PKCS {

	static {
		Security.addProvider(new BouncyCastleProvider());	//verify()用BC
	}

	/**
	 * 由Base64编码的证书请求得到PKCS#10请求，无法解析或签名不符时返回null
	 */
	public static PKCS10CertificationRequest getPKCS10Instance(String csr) {
		try {
			PKCS10CertificationRequest request = Test.getPKCS10CertificationRequest(csr);
			return request != null && request.verify() ? request : null;
		} catch (Exception e) {
			return null;
		}
	}
}
