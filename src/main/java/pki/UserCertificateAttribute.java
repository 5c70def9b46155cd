/*
 * Carries six name parts copied from an XML-bound X509Name and turns them into a Bouncy Castle
 * X509Name in the order country, state, locality, organisation, unit, common name.
 */
package pki;

import db.xmlbean.ob.x509name.model.X509Name;

import java.util.Vector;

public class UserCertificateAttribute
{
	private String C;		//	设置国家
	private String ST;		//省
	private String L;		//	市
	private String O;		//	公司或机构
	private String OU;		//公司或机构的组织单位
	private String CN;		//用户真实姓名
	
	public UserCertificateAttribute(X509Name xmlbeanx509name){
		this.setC(xmlbeanx509name.getC());
		this.setST(xmlbeanx509name.getST());
		this.setL(xmlbeanx509name.getL());
		this.setO(xmlbeanx509name.getO());
		this.setOU(xmlbeanx509name.getOU());
		this.setCN(xmlbeanx509name.getCN());
	}
	/**
	 * Each value pairs by position with the OID at the same index, so both vectors must keep one
	 * order; the full class name is needed because the import is the XML-bound X509Name.
	 */
	public org.bouncycastle.asn1.x509.X509Name getX509Name()
	{
	     Vector oids = new Vector();
	     oids.addElement(org.bouncycastle.asn1.x509.X509Name.C);
	     oids.addElement(org.bouncycastle.asn1.x509.X509Name.ST);
	     oids.addElement(org.bouncycastle.asn1.x509.X509Name.L);
	     oids.addElement(org.bouncycastle.asn1.x509.X509Name.O);
	     oids.addElement(org.bouncycastle.asn1.x509.X509Name.OU);
	     oids.addElement(org.bouncycastle.asn1.x509.X509Name.CN);


	     Vector attributes = new Vector();
	     attributes.addElement(this.getC());
	     attributes.addElement(this.getST());
	     attributes.addElement(this.getL());
	     attributes.addElement(this.getO());
	     attributes.addElement(this.getOU());
	     attributes.addElement(this.getCN());


		return new org.bouncycastle.asn1.x509.X509Name(oids, attributes);
  }
	
	/**
	 * Maps a period in days to a count: 30 stays 30, 90 gives 3, 180 gives 6, 365 and any other
	 * number give 1; non-integer text throws NumberFormatException.
	 */
	public int getUseTime(String time)
	{
		switch(Integer.parseInt(time))
		{
		   case 30:
			   return 30;
		   case 90:
			   return 3;
		   case 180:
			   return 6;
		   case 365:
			   return 1;
		}
		return 1;
	}
	public char[] getUserPrivateKeyPassword(String password)
	{
		return password.toCharArray();
	}
	public String getC()
	{
		return C;
	}
	public void setC(String c)
	{
		C = c;
	}
	public String getCN()
	{
		return CN;
	}
	public void setCN(String cn)
	{
		CN = cn;
	}
	public String getL()
	{
		return L;
	}
	public void setL(String l)
	{
		L = l;
	}
	public String getO()
	{
		return O;
	}
	public void setO(String o)
	{
		O = o;
	}
	public String getOU()
	{
		return OU;
	}
	public void setOU(String ou)
	{
		OU = ou;
	}
	public String getST()
	{
		return ST;
	}
	public void setST(String st)
	{
		ST = st;
	}
	
}
