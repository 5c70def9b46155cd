/*
 * Carries the fields of a certificate request form and turns them into the model objects that
 * CertAction passes to the DAOs. getCert fills only the serial number, subject and name of a Cert.
 * getUserBaseInfo builds a UserBaseInfo with a nested X509Name and CertArgs keyed by the uid.
 * Every copied value goes through Encode.getEncoding, and a null field becomes an empty string
 * instead.
 */
package milara.cert.model;

import db.xmlbean.ob.certargs.model.CertArgs;
import db.xmlbean.ob.userbaseinfo.model.UserBaseInfo;
import db.xmlbean.ob.x509name.model.X509Name;

import org.apache.struts.action.ActionForm;

import tool.Encode;

public class CertForm extends ActionForm {
	private  String serialnumber;//证书序列号
	private  String uid;//证书的标识号，出现在证书的主体项中
	private  String name;//证书持有者的姓名

	private String privatekeypassword;//证书私钥密码
	private String credential;//用户登陆密码
	private String usetime;//证书有效日期

	/**
	 * Read by CertAction; only CREATE, MODIFY and DELETE lead to an operation, and any other value
	 * ends in the fail forward.
	 */
	private String typeOption;//此次操作类型,CREATE,MODIFY,DELETE
	/**
	 * Only the exact string "true" is read as online by CertAction.
	 */
	private String isOnline;//此证书是否是在线申请，isOnline=true;

	public Cert getCert(){
		Cert cert=new Cert();
		cert.setValue(Cert.PRO_SERIALNUMBER,this.getSerialnumber()==null?"":Encode.getEncoding(this.getSerialnumber()));
		cert.setValue(Cert.PRO_USERUID,this.getUid()==null?"":Encode.getEncoding(this.getUid()));
		cert.setValue(Cert.PRO_USERNAME,this.getName()==null?"":Encode.getEncoding(this.getName()));

		return cert;
	}
	public UserBaseInfo getUserBaseInfo(){
		UserBaseInfo po=new UserBaseInfo();
		po.setUserid(this.getUid()==null?"":Encode.getEncoding(this.getUid()));
		po.setUsername(this.getName()==null?"":Encode.getEncoding(this.getName()));
		po.setCredential(this.getCredential()==null?"":Encode.getEncoding(this.getCredential()));

		X509Name x509name=new X509Name();
		// Country, state, locality, organization and unit are fixed; only the common name comes
		// from the form.
		x509name.setC("CN");
		x509name.setST("HuNan");
		x509name.setL("changsha");
		x509name.setO("exampleorg");
		x509name.setOU("PKIdemo");
		x509name.setCN(this.getUid()==null?"":Encode.getEncoding(this.getUid()));
		// The uid also serves as row id here and in CertArgs, tying both records to the same user.
		x509name.setRowId(this.getUid()==null?"":Encode.getEncoding(this.getUid()));
		po.setX509name(x509name);

		CertArgs certargs=new CertArgs();
		certargs.setRowId(this.getUid()==null?"":Encode.getEncoding(this.getUid()));
		certargs.setPrivatekeypwd(this.getPrivatekeypassword()==null?"":Encode.getEncoding(this.getPrivatekeypassword()));
		certargs.setUsetime(this.getUsetime()==null?"":Encode.getEncoding(this.getUsetime()));
		po.setCertargs(certargs);

		return po;
	}
	public String getName() {
		return name;
	}
	public String getSerialnumber() {
		return serialnumber;
	}
	public String getTypeOption() {
		return typeOption;
	}
	public String getUid() {
		return uid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}
	public void setTypeOption(String typeOption) {
		this.typeOption = typeOption;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getCredential() {
		return credential;
	}
	public void setCredential(String credential) {
		this.credential = credential;
	}
	public String getPrivatekeypassword() {
		return privatekeypassword;
	}
	public void setPrivatekeypassword(String privatekeypassword) {
		this.privatekeypassword = privatekeypassword;
	}
	public String getUsetime() {
		return usetime;
	}
	public void setUsetime(String usetime) {
		this.usetime = usetime;
	}
	public String getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}
}
