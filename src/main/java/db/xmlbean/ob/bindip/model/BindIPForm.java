/*
 * Struts form bean that holds the raw request fields for one bound IP record. getBindIP turns them
 * into a BindIP model for the DAO. typeOption stays on the form and is not copied into the model.
 */
package db.xmlbean.ob.bindip.model;

import org.apache.struts.action.ActionForm;

import tool.Encode;

public class BindIPForm extends ActionForm {

	private String userId;
	private String userName;
	private String ip;
	private String netMask;
	private String memo;
	private String typeOption;

	/**
	 * A null field becomes an empty string and any other value is passed through
	 * Encode.getEncoding, so none of the five model fields is left null.
	 */
	public BindIP getBindIP() {
		BindIP bindip = new BindIP();
		bindip.setUserId((this.getUserId()==null? "":Encode.getEncoding(this.getUserId())));
		bindip.setUserName((this.getUserName()==null? "":Encode.getEncoding(this.getUserName())));
		bindip.setIp((this.getIp()==null? "":Encode.getEncoding(this.getIp())));
		bindip.setNetMask((this.getNetMask()==null? "":Encode.getEncoding(this.getNetMask())));
		bindip.setMemo((this.getMemo()==null? "":Encode.getEncoding(this.getMemo())));
		return bindip;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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
