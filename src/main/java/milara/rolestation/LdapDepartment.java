/*
 * Holds one department record as a mutable, serializable bean, with a plain getter and setter for
 * each field and no validation. RoleStationServer fills only jgdm and zwmc from its joins and from
 * OrganizationDAO's "code=name" strings, and also ywmc and dm from its direct table query. It
 * leaves every other field null.
 */
package milara.rolestation;

import java.io.Serializable;

public class LdapDepartment implements Serializable{


	/**
	 * Used as the map key in RoleStationServer.queryDatabaseDepartment, so two rows with the same
	 * value leave only one entry in that map. It is also the join column against the post table's
	 * ssjg and the binding table's jgdm.
	 */
	private String jgdm;//机构代码(主键)
	private String zwmc;//中文名称
	private String ywmc;//英文名称
	private String zwjc;//中文简称
	private String ywjc;//英文简称
	private String zgbM;//主管部门码
	/**
	 * Nothing in RoleStationServer reads or sets this field, so it stays null unless a caller sets
	 * it.
	 */
	private String bbM;
	private String lbM;//类别码
	/**
	 * This field and cxrq use the Long wrapper rather than long, so an unset value is null and any
	 * caller that unboxes it must check for null first.
	 */
	private Long jlny;//建立年月
	private Long cxrq;//撤销日期
	private String xzfzrM;//行政负责人码
	private String dzzfzrM;//党组织负责人码
	private String dz;//地址
	private String yzbm;//邮政编码
	private String lxrM;//联系人码
	private String dh;//电话
	private String cz;//传真
	private String dzyx;//电子邮箱
	private String zywz;//主页网址
	private String dm;//代码
	private String fjgdm;//父机构代码
	private String qzjgdm;//全宗机构代码
	private String jgjb;//机构级别
	/**
	 * The accessors store and return values exactly as given, with no trimming, defaulting or null
	 * checks, so null and empty strings both pass through unchanged to whatever reads the bean.
	 */
	public String getJgdm() {
		return jgdm;
	}
	public void setJgdm(String jgdm) {
		this.jgdm = jgdm;
	}
	public String getZwmc() {
		return zwmc;
	}
	public void setZwmc(String zwmc) {
		this.zwmc = zwmc;
	}
	public String getYwmc() {
		return ywmc;
	}
	public void setYwmc(String ywmc) {
		this.ywmc = ywmc;
	}
	public String getZwjc() {
		return zwjc;
	}
	public void setZwjc(String zwjc) {
		this.zwjc = zwjc;
	}
	public String getYwjc() {
		return ywjc;
	}
	public void setYwjc(String ywjc) {
		this.ywjc = ywjc;
	}
	public String getZgbM() {
		return zgbM;
	}
	public void setZgbM(String zgbM) {
		this.zgbM = zgbM;
	}
	public String getBbM() {
		return bbM;
	}
	public void setBbM(String bbM) {
		this.bbM = bbM;
	}
	public String getLbM() {
		return lbM;
	}
	public void setLbM(String lbM) {
		this.lbM = lbM;
	}
	public Long getJlny() {
		return jlny;
	}
	public void setJlny(Long jlny) {
		this.jlny = jlny;
	}
	public Long getCxrq() {
		return cxrq;
	}
	public void setCxrq(Long cxrq) {
		this.cxrq = cxrq;
	}
	public String getXzfzrM() {
		return xzfzrM;
	}
	public void setXzfzrM(String xzfzrM) {
		this.xzfzrM = xzfzrM;
	}
	public String getDzzfzrM() {
		return dzzfzrM;
	}
	public void setDzzfzrM(String dzzfzrM) {
		this.dzzfzrM = dzzfzrM;
	}
	public String getDz() {
		return dz;
	}
	public void setDz(String dz) {
		this.dz = dz;
	}
	public String getYzbm() {
		return yzbm;
	}
	public void setYzbm(String yzbm) {
		this.yzbm = yzbm;
	}
	public String getLxrM() {
		return lxrM;
	}
	public void setLxrM(String lxrM) {
		this.lxrM = lxrM;
	}
	public String getDh() {
		return dh;
	}
	public void setDh(String dh) {
		this.dh = dh;
	}
	public String getCz() {
		return cz;
	}
	public void setCz(String cz) {
		this.cz = cz;
	}
	public String getDzyx() {
		return dzyx;
	}
	public void setDzyx(String dzyx) {
		this.dzyx = dzyx;
	}
	public String getZywz() {
		return zywz;
	}
	public void setZywz(String zywz) {
		this.zywz = zywz;
	}
	public String getDm() {
		return dm;
	}
	public void setDm(String dm) {
		this.dm = dm;
	}
	public String getFjgdm() {
		return fjgdm;
	}
	public void setFjgdm(String fjgdm) {
		this.fjgdm = fjgdm;
	}
	public String getQzjgdm() {
		return qzjgdm;
	}
	public void setQzjgdm(String qzjgdm) {
		this.qzjgdm = qzjgdm;
	}
	public String getJgjb() {
		return jgjb;
	}
	public void setJgjb(String jgjb) {
		this.jgjb = jgjb;
	}




}
