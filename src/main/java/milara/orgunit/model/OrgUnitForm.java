/*
 * Struts form for an organizational unit: it holds ou, preou and the operation type, and
 * getOrgUnit builds the OrgUnit model from the first two.
 */
package milara.orgunit.model;

import org.apache.struts.action.ActionForm;

import tool.Encode;

/**
 * 组织的表单，关联OrgUnitAction
 * 
 * */
public class OrgUnitForm extends ActionForm {
	private String ou;
	private String preou;
	private String typeOption; // CREATE=创建,MODIFY=修改,DELETE=删除

	/**
	 * Each value passes through Encode.getEncoding, and null becomes an empty string; typeOption
	 * stays on the form.
	 */
	public OrgUnit getOrgUnit() {
		OrgUnit orgunit = new OrgUnit();
		orgunit.setOu(getOu() == null ? "" : Encode.getEncoding(getOu()));
		orgunit.setPreou(getPreou() == null ? "" : Encode.getEncoding(getPreou()));
		return orgunit;
	}

	public String getOu() {
		return ou;
	}

	public void setOu(String ou) {
		this.ou = ou;
	}

	public String getPreou() {
		return preou;
	}

	public void setPreou(String preou) {
		this.preou = preou;
	}

	public String getTypeOption() {
		return typeOption;
	}

	public void setTypeOption(String typeOption) {
		this.typeOption = typeOption;
	}
}
