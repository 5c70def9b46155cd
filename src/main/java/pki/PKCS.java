package pki;

import org.bouncycastle.jce.PKCS10CertificationRequest;

public class PKCS {

	/**
	 * 由Base64编码的证书请求得到PKCS#10请求，无法解析时返回null
	 */
	public static PKCS10CertificationRequest getPKCS10Instance(String csr) {
		try {
			return Test.getPKCS10CertificationRequest(csr);
		} catch (Exception e) {
			return null;
		}
	}
}
