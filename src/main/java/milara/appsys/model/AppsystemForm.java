/*
 * Plain Struts form bean that carries one application system's fields plus the requested
 * operation, and keeps each value exactly as submitted, with no Encode step or other conversion.
 */
package milara.appsys.model;

import org.apache.struts.action.ActionForm;

/**
 * 应用系统(表 appsystem)的表单，关联AppSystemAction
 * 
 * */
public class AppsystemForm extends ActionForm {
	/**
	 * The id is held as a String, so a blank or non-numeric value is not rejected here.
	 */
	private String id_;
	private String code_;
	private String name;
	private String nameshort;
	/**
	 * serverURL and loginURL are stored unchecked, and this class does no URL validation.
	 */
	private String serverURL;
	private String loginURL;
	private String typeOption; // CREATE=创建,MODIFY=修改,DELETE=删除

	public String getId_() {
		return id_;
	}

	public void setId_(String id_) {
		this.id_ = id_;
	}

	public String getCode_() {
		return code_;
	}

	public void setCode_(String code_) {
		this.code_ = code_;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameshort() {
		return nameshort;
	}

	public void setNameshort(String nameshort) {
		this.nameshort = nameshort;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getLoginURL() {
		return loginURL;
	}

	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}

	public String getTypeOption() {
		return typeOption;
	}

	public void setTypeOption(String typeOption) {
		this.typeOption = typeOption;
	}
}
