/*
 * Struts form bean that carries the server-certificate fields from the page to ServerCertAction,
 * which reads every one of them through these getters.
 */
package pki.servercerts;

import org.apache.struts.action.ActionForm;

public class ServerCertForm extends ActionForm{

	private String serverDomain;
	/**
	 * Kept as text; ServerCertAction parses it as an int and maps 30, 90, 180, 365 and 3650 to the
	 * value passed to the generator.
	 */
	private String availableTime;
	private String collegeCode;
	/**
	 * Passed through Encode.getEncoding before it becomes the certificate subject's OU.
	 */
	private String collegeGB;
	private String accessPwd;
	private String keystoreName;	
	private String keyAlias;
	public String getServerDomain() {
		return serverDomain;
	}
	public void setServerDomain(String serverDomain) {
		this.serverDomain = serverDomain;
	}
	public String getAvailableTime() {
		return availableTime;
	}
	public void setAvailableTime(String availableTime) {
		this.availableTime = availableTime;
	}
	public String getCollegeCode() {
		return collegeCode;
	}
	public void setCollegeCode(String collegeCode) {
		this.collegeCode = collegeCode;
	}
	public String getAccessPwd() {
		return accessPwd;
	}
	public void setAccessPwd(String accessPwd) {
		this.accessPwd = accessPwd;
	}
	public String getKeystoreName() {
		return keystoreName;
	}
	public void setKeystoreName(String keystoreName) {
		this.keystoreName = keystoreName;
	}
	public String getKeyAlias() {
		return keyAlias;
	}
	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}
	public String getCollegeGB() {
		return collegeGB;
	}
	public void setCollegeGB(String collegeGB) {
		this.collegeGB = collegeGB;
	}
	
	
}
