/*
 * Struts form bean carrying five URL settings: the home page, the login page and three CAS
 * addresses. Struts fills the matching properties from the request, and URLAction reads them into
 * a map for saving. Values stay as submitted and are null when a field is absent.
 */
package milara.appsys.model;

import org.apache.struts.action.ActionForm;

/**
 * URL配置的表单，关联URLAction
 * 
 * */
public class URLForm extends ActionForm {
	private String homepage;
	private String loginurl;
	private String casloginurl;
	private String casauthenurl;
	private String caslogouturl;
	

	public String getCasauthenurl() {
		return casauthenurl;
	}

	public void setCasauthenurl(String casauthenurl) {
		this.casauthenurl = casauthenurl;
	}

	public String getCasloginurl() {
		return casloginurl;
	}

	public void setCasloginurl(String casloginurl) {
		this.casloginurl = casloginurl;
	}

	public String getCaslogouturl() {
		return caslogouturl;
	}

	public void setCaslogouturl(String caslogouturl) {
		this.caslogouturl = caslogouturl;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getLoginurl() {
		return loginurl;
	}

	public void setLoginurl(String loginurl) {
		this.loginurl = loginurl;
	}

}
