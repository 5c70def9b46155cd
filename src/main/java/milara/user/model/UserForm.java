/*
 * Struts form that holds every submitted user field as a raw String, plus the operation type.
 * getUser copies these fields into a User model and passes each one through Encode.getEncoding
 * first. The personal fields go into the User through setValue under the User_* key constants,
 * while userIds and hidid use their own setters. typeOption stays on the form and is read from it
 * directly, not from the User.
 */
package milara.user.model;

import org.apache.struts.action.ActionForm;

import tool.Encode;

/**
 * 用户信息的表单，关联UserAction
 * 
 * */
public class UserForm extends ActionForm {
	private String userId;
	private String userType;
	private String o;
	private String station;
	private String grade;
	private String speciality;
	private String classes;
	private String userName;
	private String sex;
	/**
	 * birthDay is a plain String, and this form checks no date format.
	 */
	private String birthDay;
	private String identification;
	private String onPosition;
	private String homePostalAddress;
	private String postalCode;
	private String telphone;
	private String mail;
	/**
	 * Held as the raw submitted value; getUser passes it through Encode.getEncoding like every
	 * other field and does nothing else to it.
	 */
	private String userPassword;
	private String uid;
	/**
	 * userIds is a single String, and whatever it carries is passed whole to User.setUserIds,
	 * without splitting here.
	 */
	private String userIds;
	private String hidid;
	private String typeOption; // CREATE,MODIFY,MOVE,DELETE,FORBID,OPENUSE

	/**
	 * Builds a new User on each call, so changes to the returned object do not flow back into the
	 * form. Every field follows one rule: null becomes an empty string, and anything else becomes
	 * Encode.getEncoding of the value. For example, a null mail is stored as an empty string and
	 * never reaches Encode.
	 */
	public User getUser() {
		User user = new User();
		// Eighteen fields go through setValue with a User key constant; a new form field needs
		// both a constant there and a matching line here, or its value is dropped without any
		// error.
		user.setValue(User.User_userId, getUserId() == null ? "" : Encode.getEncoding(getUserId()));
		user.setValue(User.User_userType, getUserType() == null ? "" : Encode.getEncoding(getUserType()));
		user.setValue(User.User_o, getO() == null ? "" : Encode.getEncoding(getO()));
		user.setValue(User.User_station, getStation() == null ? "" : Encode.getEncoding(getStation()));
		user.setValue(User.User_grade, getGrade() == null ? "" : Encode.getEncoding(getGrade()));
		user.setValue(User.User_speciality, getSpeciality() == null ? "" : Encode.getEncoding(getSpeciality()));
		user.setValue(User.User_classes, getClasses() == null ? "" : Encode.getEncoding(getClasses()));
		user.setValue(User.User_userName, getUserName() == null ? "" : Encode.getEncoding(getUserName()));
		user.setValue(User.User_sex, getSex() == null ? "" : Encode.getEncoding(getSex()));
		user.setValue(User.User_birthDay, getBirthDay() == null ? "" : Encode.getEncoding(getBirthDay()));
		user.setValue(User.User_identification, getIdentification() == null ? "" : Encode.getEncoding(getIdentification()));
		user.setValue(User.User_onPosition, getOnPosition() == null ? "" : Encode.getEncoding(getOnPosition()));
		user.setValue(User.User_homePostalAddress, getHomePostalAddress() == null ? "" : Encode.getEncoding(getHomePostalAddress()));
		user.setValue(User.User_postalCode, getPostalCode() == null ? "" : Encode.getEncoding(getPostalCode()));
		user.setValue(User.User_telphone, getTelphone() == null ? "" : Encode.getEncoding(getTelphone()));
		user.setValue(User.User_mail, getMail() == null ? "" : Encode.getEncoding(getMail()));
		user.setValue(User.User_userPassword, getUserPassword() == null ? "" : Encode.getEncoding(getUserPassword()));
		user.setValue(User.User_uid, getUid() == null ? "" : Encode.getEncoding(getUid()));
		// userIds and hidid use dedicated setters on User rather than keys, but follow the same
		// null-to-empty rule.
		user.setUserIds(getUserIds() == null ? "" : Encode.getEncoding(getUserIds()));
		user.setHidid(getHidid() == null ? "" : Encode.getEncoding(getHidid()));
		return user;
	}

	/**
	 * The getters and setters store and return raw values; only getUser applies the encoding.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getO() {
		return o;
	}

	public void setO(String o) {
		this.o = o;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getClasses() {
		return classes;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public String getOnPosition() {
		return onPosition;
	}

	public void setOnPosition(String onPosition) {
		this.onPosition = onPosition;
	}

	public String getHomePostalAddress() {
		return homePostalAddress;
	}

	public void setHomePostalAddress(String homePostalAddress) {
		this.homePostalAddress = homePostalAddress;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getHidid() {
		return hidid;
	}

	public void setHidid(String hidid) {
		this.hidid = hidid;
	}

	public String getTypeOption() {
		return typeOption;
	}

	public void setTypeOption(String typeOption) {
		this.typeOption = typeOption;
	}
}
