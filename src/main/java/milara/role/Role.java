/*
 * Plain data holder for one role: a numeric id, its name and a memo, with no validation.
 */
package milara.role;

/**
 * 角色，对应表 ldap_role
 */
public class Role {
	/**
	 * Because it is an int, an unset id reads as 0.
	 */
	private int roleId;
	private String roleName;
	private String memo;

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
