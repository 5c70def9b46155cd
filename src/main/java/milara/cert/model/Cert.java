/*
 * Holds one user certificate record as string fields and fills them from a stored Base64 value.
 * getCertByBase64Cert passes the value to setX509cert. That method sorts it into one of three
 * cases: the offline-pending marker, the online-pending marker with data after it, or an encoded
 * X.509 certificate. It then writes the fields through setValue. setValue, getValue and
 * getPropertyList share the PRO_ index constants, so each index names the same field in all three.
 */
package milara.cert.model;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

import tool.GetDate;

public class Cert {
	private String serialNumber;// 证书别名,数字证书的序列号
	private String userUID;// 主体名称
	private String userName;// 姓名
	private String notBefor;// 证书生效时间
	private String notAfter;// 证书到期时间
	private String base64cert;// 数字证书Base64编码
	private String applyway;// 发证方式(离线/在线)
	private String mail; // 用户邮箱地址
	private String revokeDate;// 证书吊销日期时间

	/**
	 * The offline-pending branch sets this to null; the online-pending branch and a failed parse
	 * leave it unchanged, so on a new Cert it stays null in those cases.
	 */
	private X509Certificate x509cert;// 数字证书

	//属性序号常量
	public static final int PRO_SERIALNUMBER=0;
	public static final int PRO_USERUID=1;
	public static final int PRO_USERNAME=2;
	public static final int PRO_REVOKEDATE=3;
	public static final int PRO_NOTBEFOR=4;
	public static final int PRO_NOTAFTER=5;
	public static final int PRO_BASE64CERT=6;
	public static final int PRO_APPLYWAY=7;
	public static final int PRO_USEREMAILADDRESS=8;

	/**
	 * 由base64编码的数字证书得到X509证书
	 * 
	 * @param base64cert base64编码的数字证书
	 * @return X509证书,申请中或解析失败时可能为null
	 */
	public X509Certificate getCertByBase64Cert(String base64cert) {
		setX509cert(base64cert);

		return this.x509cert;
	}

	// base64编码的数字证书
	// 设置证书属性
	private void setX509cert(String base64cert) {

		// base64cert must not be null. Only the exact offline marker matches here, and the cheap
		// length test runs before equals.
		if ((base64cert.length() == "APPLYINGOFFLINE".length()) //申请中(离线申请，用户或ca一方存有证书就肯定为申请中，另一方存储的被修改的值就为申请中)
				&& base64cert.equals("APPLYINGOFFLINE")) {
			setValue(PRO_BASE64CERT, base64cert);
			setValue(PRO_SERIALNUMBER, "");
			setValue(PRO_USERUID, null);
			setValue(PRO_NOTBEFOR, null);
			setValue(PRO_NOTAFTER, null);
			setValue(PRO_APPLYWAY,"OFFLINE");

			this.x509cert = null;
		} else if ((base64cert.indexOf("APPLYINGONLINE") == 0)//申请中(在线申请，肯定标志符+base64串系列)
				&& (base64cert.length() > "APPLYINGONLINE"
						.length())) {
			// Reached when the value starts with the online marker and has at least one character
			// after it; the whole string, marker included, is kept as base64cert.
			setValue(PRO_BASE64CERT, base64cert);
			setValue(PRO_SERIALNUMBER, "");
			setValue(PRO_USERUID, null);
			setValue(PRO_NOTBEFOR, null);
			setValue(PRO_NOTAFTER, null);
			setValue(PRO_APPLYWAY,"ONLINE");
		} else {//有效证书
			// Any other value is decoded from Base64 and handed to the X.509 CertificateFactory.
			ByteArrayInputStream certBytes = new ByteArrayInputStream(Base64
					.decode(base64cert));
			try {
				CertificateFactory certCF = CertificateFactory
						.getInstance("X.509");
				X509Certificate x509cert = (X509Certificate) certCF
						.generateCertificate(certBytes);
				certBytes.close();

				setValue(PRO_BASE64CERT, base64cert);
				// The serial is stored as the decimal string of its BigInteger, and the subject as
				// the toString form of its distinguished name.
				setValue(PRO_SERIALNUMBER, x509cert.getSerialNumber().toString());
				setValue(PRO_USERUID, x509cert.getSubjectDN().toString());
				setValue(PRO_NOTBEFOR,GetDate.getDateTimeStr(x509cert.getNotBefore()));
				setValue(PRO_NOTAFTER,GetDate.getDateTimeStr(x509cert.getNotAfter()));
				// applyway is cleared for a parsed certificate, unlike the pending branches, which
				// set OFFLINE or ONLINE.
				setValue(PRO_APPLYWAY,null);

				this.x509cert = x509cert;
			} catch (Exception e) {
				e.printStackTrace();

				// On a parse failure the raw string is still kept, and the other fields are
				// emptied as in the pending branches.
				setValue(PRO_BASE64CERT, base64cert);
				setValue(PRO_SERIALNUMBER, "");
				setValue(PRO_USERUID, null);
				setValue(PRO_NOTBEFOR, null);
				setValue(PRO_NOTAFTER, null);
				setValue(PRO_APPLYWAY,null);
			}
		}
	}
	/**
	 * 给证书别的属性字段赋值
	 * @param i 证书属性序号(如常量PRO_SERIALNUMBER、PRO_USERUID..)
	 * @param value 要赋的值
	 */
	public void setValue(int i,String value){//赋值
		// An index outside 0 to 8 matches no case, and the call does nothing.
		switch(i){
		case PRO_SERIALNUMBER://证书别名,数字证书的序列号
			this.setSerialNumber(value);
			break;
		case PRO_USERUID://主体名称
			this.setUserUID(value);
			break;
		case PRO_USERNAME://姓名
			this.setUserName(value);
			break;
		case PRO_REVOKEDATE://证书吊销日期时间
			this.setRevokeDate(value);
			break;
		case PRO_NOTBEFOR://证书生效时间
			this.setNotBefor(value);
			break;

		case PRO_NOTAFTER://证书到期时间
			this.setNotAfter(value);
			break;

		case PRO_BASE64CERT://数字证书Base64编码
			this.setBase64cert(value);
			break;

		case PRO_APPLYWAY://发证方式(离线/在线)
			this.setApplyway(value);
			break;
		case PRO_USEREMAILADDRESS://用户邮箱地址
			this.setMail(value);
			break;
		}
	}//setValue();

	/**
	 * 获取证书别的属性字段
	 * @param i 证书属性序号(如常量PRO_SERIALNUMBER、PRO_USERUID..)
	 * @return 该属性字段的值
	 */
	public String getValue(int i){//获取
		// Starts as empty so an unknown index returns "" rather than null; a known field that was
		// never set still returns null.
		String value="";
		switch(i){
		case PRO_SERIALNUMBER://证书别名,数字证书的序列号
			value=this.serialNumber;
			break;
		case PRO_USERUID://主体名称
			value=this.userUID;
			break;
		case PRO_USERNAME://姓名
			value=this.userName;
			break;
		case PRO_REVOKEDATE://证书吊销日期时间
			value=this.getRevokeDate();
			break;
		case PRO_NOTBEFOR://证书生效时间
			value=this.notBefor;
			break;

		case PRO_NOTAFTER://证书到期时间
			value=this.notAfter;
			break;

		case PRO_BASE64CERT://数字证书Base64编码
			value=this.base64cert;
			break;

		case PRO_APPLYWAY://发证方式(离线/在线)
			value=this.applyway;
			break;
		case PRO_USEREMAILADDRESS://用户邮箱地址
			value=this.getMail();
			break;
		}
		return value;
	}//getValue();
	/**
	 * 获取Cert类的所有属性字段名称
	 * @return 指定位置上的证书属性字段名称
	 */
	public List<String> getPropertyList(){
		// ArrayList.add(index, value) needs an index no larger than the current size. The
		// constants are added in order 0 to 8, so each one lands at the end, for example
		// get(PRO_APPLYWAY) is "applyway". Reordering these lines would throw
		// IndexOutOfBoundsException.
		List<String> list=new ArrayList<String>();
		list.add(PRO_SERIALNUMBER,"serialNumber");
		list.add(PRO_USERUID,"userUID");
		list.add(PRO_USERNAME,"userName");
		list.add(PRO_REVOKEDATE,"revokeDate");
		list.add(PRO_NOTBEFOR, "notBefor");
		list.add(PRO_NOTAFTER, "notAfter");
		list.add(PRO_BASE64CERT, "base64cert");
		list.add(PRO_APPLYWAY, "applyway");
		list.add(PRO_USEREMAILADDRESS, "mail");
		return list;
	}
	private X509Certificate getX509cert() {
		return this.x509cert;
	}

	public String getBase64cert() {
		return base64cert;
	}

	public void setBase64cert(String base64cert) {
		this.base64cert = base64cert;
	}

	public String getNotAfter() {

		return notAfter;
	}

	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}

	public String getNotBefor() {
		return notBefor;
	}

	public void setNotBefor(String notBefor) {
		this.notBefor = notBefor;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getUserUID() {
		return userUID;
	}

	public void setUserUID(String userUID) {
		this.userUID = userUID;
	}

	public String getUserName() {
		return this.userName;
	}

	/**
	 * Private, so outside this class a user name can only be set through setValue(PRO_USERNAME,
	 * ...).
	 */
	private void setUserName(String userName) {
		this.userName = userName;
	}

	public String getApplyway() {
		return applyway;
	}

	public void setApplyway(String applyway) {
		this.applyway = applyway;
	}

	public void setX509cert(X509Certificate x509cert) {
		this.x509cert = x509cert;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getRevokeDate() {
		return revokeDate;
	}

	public void setRevokeDate(String revokeDate) {
		this.revokeDate = revokeDate;
	}

}
