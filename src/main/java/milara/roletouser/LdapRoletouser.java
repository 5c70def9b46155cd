/*
 * Serializable row object that assigns a role id to a user at an organization and post, identified
 * by codes and the user name.
 */
package milara.roletouser;

import java.io.Serializable;

public class LdapRoletouser implements Serializable{


	/**
	 * A boxed Long, so the role id is null until it is set.
	 */
	private Long roleid;//角色id
	private String jgdm;//机构代码
	private String gwdm;//岗位代码
	private String usercode;//用户编码
	private String username;//用户名
	public Long getRoleid() {
		return roleid;
	}
	public void setRoleid(Long roleid) {
		this.roleid = roleid;
	}
	public String getJgdm() {
		return jgdm;
	}
	public void setJgdm(String jgdm) {
		this.jgdm = jgdm;
	}
	public String getGwdm() {
		return gwdm;
	}
	public void setGwdm(String gwdm) {
		this.gwdm = gwdm;
	}
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
