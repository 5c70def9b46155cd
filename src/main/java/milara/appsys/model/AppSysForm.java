/*
 * Struts form bean for the application system page whose properties come from request fields and
 * are turned into an AppSys by one of two converters. The converters differ in how they treat
 * nulls and in which fields pass through Encode.getEncoding.
 */
package milara.appsys.model;

import org.apache.struts.action.ActionForm;

import tool.Encode;

/**
 * 
 * 提供信息通过封装对象与formBean转换。
 * 
 * */
public class AppSysForm extends ActionForm {
	private String cn;
	private String appsysname;
	private String url;
	private String state;
	private String typeOption; // typeOption 有3种取值，CREATE=创建,MODIFY=修改,DELETE=删除

	/**
	 * Null fields become "" and a null state becomes "false". Cn, URL and state are encoded even
	 * when empty, while the name is encoded only when non-null.
	 */
	public AppSys getAppSys() {
		AppSys appsys = new AppSys();
		appsys.setValue(AppSys.PRO_CN, Encode.getEncoding(getCn() == null ? ""
				: getCn()));
		appsys.setValue(AppSys.PRO_APPLICATIONNAME, getAppsysname() == null ? ""
				: Encode.getEncoding(getAppsysname()));
		appsys.setValue(AppSys.PRO_URL, Encode.getEncoding(getUrl() == null ? ""
				: getUrl()));
		appsys.setValue(AppSys.PRO_STATE, Encode
				.getEncoding(getState() == null ? "false" : getState()));
		return appsys;
	}

	public String getAppsysname() {
		return appsysname;
	}

	public String getUrl() {
		return url;
	}

	public String getTypeOption() {
		return typeOption;
	}

	public String getCn() {
		return cn;
	}

	public void setAppsysname(String appsysname) {
		this.appsysname = appsysname;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setTypeOption(String typeOption) {
		this.typeOption = typeOption;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	/**
	 * Cn and state are copied unchanged, only name and URL go through Encode.getEncoding, and no
	 * null is replaced.
	 */
	public AppSys getAppSysByVo(){
		AppSys appsys=new AppSys();
		appsys.setCn(getCn());
		appsys.setApplicationName(Encode.getEncoding(getAppsysname()));
		appsys.setUrl(Encode.getEncoding(getUrl()));
		appsys.setState(getState());
		return appsys;
	}
}
