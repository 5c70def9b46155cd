/*
 * Serializable bean holding one specialty record as plain fields with getters and setters. It has
 * no validation or logic. The no-argument constructor leaves every field null, while the
 * two-argument constructor fills only zymc and bzkzym.
 */
package milara.roletouser;

import java.io.Serializable;

/**
 * The suppression covers the absent serialVersionUID. Without one, the runtime derives it from the
 * class shape, so adding or removing a field makes earlier serialized instances fail to
 * deserialize.
 */
@SuppressWarnings("serial")
public class LdapSpecialty implements Serializable {
	private String zydm;//专业代码
	private String zymc;//专业名称
	private String zyjc;//专业简称
	private String zyywmc;//专业英文名称
	private String zyfx;//专业方向
	/**
	 * Boxed Double, so an unset value is null rather than 0.0, and callers that unbox it must
	 * check for null first.
	 */
	private Double xz;//修业年限
	private String pycc;//培养层次
	private String bzkzym;//是否本专（硕）专业
	private String xkmlm;//学科门类码
	/**
	 * Boxed Long, so an unset value stays null and unboxing it without a check throws.
	 */
	private Long jlny;//建立年月
	private String dwh;//单位号
	private String yhdm;//代码
	private String yxfx;//院系方向
	private String sfky;//是否可用
	private String syxwM;//可授学位码
	private String zyjj;//专业工作简介
	
	public LdapSpecialty(){}
	
	/**
	 * Only the name and bzkzym are filled here; the code zydm and every other field stay null.
	 */
	public LdapSpecialty(String zymc,String bzkzym) {
		this.zymc = zymc;
		this.bzkzym = bzkzym;
	}

	public String getZydm() {
		return zydm;
	}

	public void setZydm(String zydm) {
		this.zydm = zydm;
	}

	public String getZymc() {
		return zymc;
	}

	public void setZymc(String zymc) {
		this.zymc = zymc;
	}

	public String getZyjc() {
		return zyjc;
	}

	public void setZyjc(String zyjc) {
		this.zyjc = zyjc;
	}

	public String getZyywmc() {
		return zyywmc;
	}

	public void setZyywmc(String zyywmc) {
		this.zyywmc = zyywmc;
	}

	public String getZyfx() {
		return zyfx;
	}

	public void setZyfx(String zyfx) {
		this.zyfx = zyfx;
	}

	public Double getXz() {
		return xz;
	}

	public void setXz(Double xz) {
		this.xz = xz;
	}

	public String getPycc() {
		return pycc;
	}

	public void setPycc(String pycc) {
		this.pycc = pycc;
	}

	public String getBzkzym() {
		return bzkzym;
	}

	public void setBzkzym(String bzkzym) {
		this.bzkzym = bzkzym;
	}

	public String getXkmlm() {
		return xkmlm;
	}

	public void setXkmlm(String xkmlm) {
		this.xkmlm = xkmlm;
	}

	public Long getJlny() {
		return jlny;
	}

	public void setJlny(Long jlny) {
		this.jlny = jlny;
	}

	public String getDwh() {
		return dwh;
	}

	public void setDwh(String dwh) {
		this.dwh = dwh;
	}

	public String getYhdm() {
		return yhdm;
	}

	public void setYhdm(String yhdm) {
		this.yhdm = yhdm;
	}

	public String getYxfx() {
		return yxfx;
	}

	public void setYxfx(String yxfx) {
		this.yxfx = yxfx;
	}

	public String getSfky() {
		return sfky;
	}

	public void setSfky(String sfky) {
		this.sfky = sfky;
	}

	public String getSyxwM() {
		return syxwM;
	}

	public void setSyxwM(String syxwM) {
		this.syxwM = syxwM;
	}

	public String getZyjj() {
		return zyjj;
	}

	public void setZyjj(String zyjj) {
		this.zyjj = zyjj;
	}
	
	

}
