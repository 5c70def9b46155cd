/*
 * Holds the submitted IP, net mask, memo and operation type for a refused-IP entry, and turns them
 * into a RefuseIP model.
 */
package db.xmlbean.ob.refuseip.model;

import org.apache.struts.action.ActionForm;

import tool.Encode;

public class RefuseIPForm extends ActionForm {

	private String ip;
	private String netMask;
	private String memo;
	private String typeOption;

	/**
	 * Copies ip, netMask and memo through Encode.getEncoding and turns null into an empty string;
	 * typeOption is not copied, so it must be read from the form itself.
	 */
	public RefuseIP getRefuseIP() {
		RefuseIP refuseip = new RefuseIP();
		refuseip.setIp((this.getIp()==null? "":Encode.getEncoding(this.getIp())));
		refuseip.setNetMask((this.getNetMask()==null? "":Encode.getEncoding(this.getNetMask())));
		refuseip.setMemo((this.getMemo()==null? "":Encode.getEncoding(this.getMemo())));
		return refuseip;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getNetMask() {
		return netMask;
	}

	public void setNetMask(String netMask) {
		this.netMask = netMask;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTypeOption() {
		return typeOption;
	}

	public void setTypeOption(String typeOption) {
		this.typeOption = typeOption;
	}

}
