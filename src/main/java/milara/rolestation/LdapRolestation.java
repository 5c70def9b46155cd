/*
 * Serializable row object that combines a role id and name with organization and post codes and
 * names, a user code and name, and an application system URL.
 */
package milara.rolestation;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure, and adding or
 * removing fields changes it.
 */
public class LdapRolestation implements Serializable{


	/**
	 * Boxed Long, so an unset role id is null rather than 0, and unboxing it without a check
	 * throws NullPointerException.
	 */
	private Long roleid;//角色id
	private String jgdm;//机构代码
	private String gwdm;//岗位代码
	private String zwmc;//机构中文名称
	private String gwmc;//岗位名称
	private String rolename;//角色名称
	private String usercode;//用户编码
	private String username;//用户名
	private String url;//应用系统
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
	public String getZwmc() {
		return zwmc;
	}
	public void setZwmc(String zwmc) {
		this.zwmc = zwmc;
	}
	public String getGwmc() {
		return gwmc;
	}
	public void setGwmc(String gwmc) {
		this.gwmc = gwmc;
	}
	public String getRolename() {
		return rolename;
	}
	public void setRolename(String rolename) {
		this.rolename = rolename;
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
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
