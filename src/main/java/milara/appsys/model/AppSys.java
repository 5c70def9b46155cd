/*
 * Holds one application system's code, name, URL and state, readable through named accessors or
 * through setValue/getValue keyed by the PRO_ constants.
 */
package milara.appsys.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用系统记录，主要用于页面显示及用户操作。
 * 
 * cn:应用系统代码。
 * applicationName：应用系统名称。
 * url:应用系统url
 * state:应用系统的状态。
 * 
 * */
public class AppSys {
	private String cn;
	private String applicationName;
	private String url;
	private String state;
	/**
	 * Each PRO_ value is also the position of that field's name in the list from getPropertyList.
	 */
	public final static int PRO_CN = 0;
	public final static int PRO_URL = 2;
	public final static int PRO_STATE = 3;
	public final static int PRO_APPLICATIONNAME = 1;

	 
	/**
	 * Unknown indexes are ignored and change no field.
	 */
	public void setValue(int index, String value) {
		switch (index) {
		case AppSys.PRO_CN:
			cn = value;
			break;
		case AppSys.PRO_APPLICATIONNAME:
			applicationName = value;
			break;
		case AppSys.PRO_STATE:
			state = value;
			break;
		case AppSys.PRO_URL:
			url = value;
			break;
		default:
			break;
		}
	}

	 
	/**
	 * An unknown index yields ""; a known one returns the field as stored, which is null if it was
	 * never set.
	 */
	public String getValue(int index) {
		String value = "";
		switch (index) {
		case AppSys.PRO_CN:
			value = cn;
			break;
		case AppSys.PRO_APPLICATIONNAME:
			value = applicationName;
			break;
		case AppSys.PRO_STATE:
			value = state;
			break;
		case AppSys.PRO_URL:
			value = url;
			break;
		default:
			break;
		}
		return value;
	}

	 
	/**
	 * Each add lands at the current end of the list (0, 1, 2, 3), giving
	 * ["cn","applicationName","url","state"].
	 */
	public List getPropertyList() {
		List list = new ArrayList();
		list.add(AppSys.PRO_CN, "cn");
		list.add(AppSys.PRO_APPLICATIONNAME, "applicationName");
		list.add(AppSys.PRO_URL, "url");
		list.add(AppSys.PRO_STATE, "state");
		return list;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getState() {
		return state;
	}

	public String getUrl() {
		return url;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

}
