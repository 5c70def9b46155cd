/*
 * Plain data holder that links an application id to a role id and a role name.
 */
package milara.rolemenu;

/**
 * 角色与菜单(应用系统)的关联，对应表 ldap_rolemenu
 */
public class RoleMenu {
	private String app_id;
	/**
	 * Unlike Role.roleId, this role id is a String.
	 */
	private String roleid;
	private String rolename;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
}
