/*
 * Mutable holder bundling a user, post, department, role and role-to-user link so they travel as
 * one object. It only stores the references given to its setters, all null until set, and does
 * nothing to keep them consistent with each other.
 */
package milara.roletouser;

import milara.role.Role;
import milara.rolestation.LdapDepartment;
import milara.rolestation.LdapGwPost;
import milara.user.model.User;

public class TotalBean {
	private User user;
	private LdapGwPost gw;
	private LdapDepartment depart;
	private Role role;
	private LdapRoletouser roleuser;
	
	public LdapRoletouser getRoleuser() {
		return roleuser;
	}
	public void setRoleuser(LdapRoletouser roleuser) {
		this.roleuser = roleuser;
	}
	public Role getRole() {
		return role;
	}
	public void setRole(Role role) {
		this.role = role;
	}
	public LdapDepartment getDepart() {
		return depart;
	}
	public void setDepart(LdapDepartment depart) {
		this.depart = depart;
	}
	public LdapGwPost getGw() {
		return gw;
	}
	public void setGw(LdapGwPost gw) {
		this.gw = gw;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
