/*
 * Model of one certificate-argument record, with row id, private key password and use time.
 * getPropertyList, getValue and setValue expose the two text fields by index (0 for the password,
 * 1 for the use time), which is how the DAO reads and writes them in a generic way. The
 * constructor that takes a CertargsType and fillType copy fields between this model and an
 * XMLBeans element.
 */
package db.xmlbean.ob.certargs.model;

import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanObject;

import java.util.ArrayList;
import java.util.List;

import org.example.ldappki.CertargsType;

public class CertArgs extends XMLBeanObject implements IXMLBeanObject {
	private String privatekeypwd;
	private String usetime;
	public CertArgs(){}
	public CertArgs(CertargsType certargs){
		this.setRowId(certargs.getRowId());
		this.setPrivatekeypwd(certargs.getPrivateKeyPwd());
		this.setUsetime(certargs.getUseTime());
	}
	/**
	 * Writes into the element passed in and returns that same element, so
	 * fillType(addNewCertarg()) can fill a new entry in one step.
	 */
	public CertargsType fillType(CertargsType certargs){
		certargs.setRowId(this.getRowId());
		certargs.setPrivateKeyPwd(this.getPrivatekeypwd());
		certargs.setUseTime(this.getUsetime());
		return certargs;
	}
	
	public CertArgs(String id){
		setRowId(id);
	}
	public String getPrivatekeypwd() {
		return privatekeypwd;
	}
	public void setPrivatekeypwd(String privatekeypwd) {
		this.privatekeypwd = privatekeypwd;
	}
	public String getUsetime() {
		return usetime;
	}
	public void setUsetime(String usetime) {
		this.usetime = usetime;
	}
	public List<String> getPropertyList() {
		List<String> list=new ArrayList<String>();
		list.add(0, "privatekeypwd");
		list.add(1, "usetime");
		return list;
	}
	/**
	 * Any index other than 0 or 1 gives an empty string, never null.
	 */
	public String getValue(int index) {
		String value="";
		switch(index){
			case 0: value=this.getPrivatekeypwd();break;
			case 1: value=this.getUsetime();break;
		}
		return value;
	}
	/**
	 * An index outside 0 and 1 is ignored and leaves both fields unchanged.
	 */
	public void setValue(int index, String value) {
		switch(index){
			case 0: this.setPrivatekeypwd(value);break;
			case 1: this.setUsetime(value);break;
		}
	}
	public IXMLBeanObject getPropertyObject(int index) {
		return null;
	}
	
}
