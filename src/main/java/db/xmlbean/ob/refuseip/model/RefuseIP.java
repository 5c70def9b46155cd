/*
 * Holds one refused IP entry as three strings and exposes them by index: 0 ip, 1 netMask, 2 memo.
 * The DAO and the list servlet read and write fields through these indexes, and the row id comes
 * from the base class.
 */
package db.xmlbean.ob.refuseip.model;

import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanObject;

import java.util.ArrayList;
import java.util.List;

public class RefuseIP extends XMLBeanObject implements IXMLBeanObject {

	private String ip;
	private String netMask;
	private String memo;

	/*
	 * set get 方法集合
	 */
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
		// The names follow the same order as the getValue and setValue indexes, and a new list is
		// built on every call.
		List<String> list = new ArrayList<String>();

		list.add(0, "ip");
		list.add(1, "netMask");
		list.add(2, "memo");

		return list;
	}

	@Override
	public IXMLBeanObject getPropertyObject(int i) {
		return null;
	}

	@Override
	public String getValue(int i) {
		// Indexes outside 0 to 2 return null here and are ignored by setValue.
		switch (i) {
		case 0:
			return getIp();
		case 1:
			return getNetMask();
		case 2:
			return getMemo();
		}
		return null;
	}

	@Override
	public void setValue(int i, String value) {
		switch (i) {
		case 0:
			setIp( value );
			break;
		case 1:
			setNetMask( value );
			break;
		case 2:
			setMemo( value );
			break;
		}
	}
}
