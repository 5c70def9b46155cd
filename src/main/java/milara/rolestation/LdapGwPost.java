/*
 * Holds one post record as a mutable, serializable bean that RoleStationServer fills with ssjg,
 * gwdm and gwmc. The other fields stay null unless set by the caller.
 */
package milara.rolestation;

import java.io.Serializable;

public class LdapGwPost implements Serializable{


	/**
	 * RoleStationServer matches this value against a department's jgdm when it joins posts to
	 * departments.
	 */
	private String ssjg;//所属机构(主键)
	/**
	 * The same value can occur under different ssjg values, so queries that must pick one post
	 * join on both gwdm and ssjg.
	 */
	private String gwdm;//岗位代码(主键)
	private String gwmc;//岗位名称
	private String gwlbM;//岗位类别码
	private String xzjbM;//行政级别码
	/**
	 * The Long wrappers here can be null, so check for null before unboxing.
	 */
	private Long bzs;//编制数
	private Long cjrq;//创建日期
	private Long cxrq;//撤销日期
	public String getGwmc() {
		return gwmc;
	}
	public void setGwmc(String gwmc) {
		this.gwmc = gwmc;
	}
	public String getGwlbM() {
		return gwlbM;
	}
	public void setGwlbM(String gwlbM) {
		this.gwlbM = gwlbM;
	}
	public String getXzjbM() {
		return xzjbM;
	}
	public void setXzjbM(String xzjbM) {
		this.xzjbM = xzjbM;
	}
	public Long getBzs() {
		return bzs;
	}
	public void setBzs(Long bzs) {
		this.bzs = bzs;
	}
	public Long getCjrq() {
		return cjrq;
	}
	public void setCjrq(Long cjrq) {
		this.cjrq = cjrq;
	}
	public Long getCxrq() {
		return cxrq;
	}
	public void setCxrq(Long cxrq) {
		this.cxrq = cxrq;
	}
	public String getSsjg() {
		return ssjg;
	}
	public void setSsjg(String ssjg) {
		this.ssjg = ssjg;
	}
	public String getGwdm() {
		return gwdm;
	}
	public void setGwdm(String gwdm) {
		this.gwdm = gwdm;
	}



}
