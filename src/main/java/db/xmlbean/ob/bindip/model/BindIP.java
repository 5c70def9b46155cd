/*
 * Holds one bound IP record as five strings: user id, user name, IP, net mask and memo. The PRO_
 * constants give each field a fixed index, so generic code can read and write fields by position
 * through getValue and setValue and name them through getPropertyList.
 */
package db.xmlbean.ob.bindip.model;

import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanObject;

import java.util.ArrayList;
import java.util.List;

public class BindIP extends XMLBeanObject implements IXMLBeanObject {

	private String userId;
	private String userName;
	private String ip;
	private String netMask;
	private String memo;

	/**
	 * Each constant is both a switch case below and a position in getPropertyList, so these values
	 * must stay 0 to 4 in this order.
	 */
	public static final int PRO_USERID = 0;
	public static final int PRO_USERNAME = 1;
	public static final int PRO_IP = 2;
	public static final int PRO_NETMASK = 3;
	public static final int PRO_MEMO = 4;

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

	@Override
	public List<String> getPropertyList() {
		List<String> list = new ArrayList<String>();
		// Inserting at each constant in ascending order keeps list position equal to the constant,
		// for example "ip" at index 2, which is how the DAO's log output pairs names with
		// getValue(i).
		list.add(BindIP.PRO_USERID, "userId");
		list.add(BindIP.PRO_USERNAME, "userName");
		list.add(BindIP.PRO_IP, "ip");
		list.add(BindIP.PRO_NETMASK, "netMask");
		list.add(BindIP.PRO_MEMO, "memo");
		return list;
	}

	@Override
	public IXMLBeanObject getPropertyObject(int i) {
		return null;
	}

	@Override
	public String getValue(int i) {
		switch(i) {
		case BindIP.PRO_USERID: return this.getUserId();
		case BindIP.PRO_USERNAME: return this.getUserName();
		case BindIP.PRO_IP: return this.getIp();
		case BindIP.PRO_NETMASK: return this.getNetMask();
		case BindIP.PRO_MEMO: return this.getMemo();
		}
		return null;
	}

	@Override
	public void setValue(int i, String value) {
		switch(i) {
		case BindIP.PRO_USERID: this.setUserId(value); break;
		case BindIP.PRO_USERNAME: this.setUserName(value); break;
		case BindIP.PRO_IP: this.setIp(value); break;
		case BindIP.PRO_NETMASK: this.setNetMask(value); break;
		case BindIP.PRO_MEMO: this.setMemo(value); break;
		}
	}

}
