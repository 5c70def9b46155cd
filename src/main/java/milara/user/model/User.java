/*
 * Holds one user's attributes as strings and exposes them in two ways: through ordinary getters
 * and setters, and through a numeric position. The User_* constants give each indexed attribute a
 * position from 0 to 17, and getPropertyList returns the matching field names in that same order.
 * setValue and getValue turn a position into a call to the matching setter or getter. A caller can
 * therefore walk the property list and read or write each attribute by its position. The userIds
 * and hidid fields have no position and are reached only through their own accessors.
 */
package milara.user.model;

import java.util.ArrayList;
import java.util.List;

public class User {

	/**
	 * Three places share these positions: the case labels in setValue, the case labels in getValue
	 * and the insertion order in getPropertyList, so adding or renumbering an attribute means
	 * changing all three together.
	 */
	public static final int User_userId = 0;

	public static final int User_userType = 1;

	public static final int User_o = 2;

	public static final int User_station = 3;

	public static final int User_grade = 4;

	public static final int User_speciality = 5;

	public static final int User_classes = 6;

	public static final int User_userName = 7;

	public static final int User_sex = 8;

	public static final int User_birthDay = 9;

	public static final int User_identification = 10;

	public static final int User_onPosition = 11;

	public static final int User_homePostalAddress = 12;

	public static final int User_postalCode = 13;

	public static final int User_telphone = 14;

	public static final int User_mail = 15;
	
	public static final int User_userPassword = 16;
	
	public static final int User_uid = 17;

	private String userId; 		//用户身份证号，唯一标识

	private String userType; 	//用户类别（学生、教职员工等）

	private String o; 			//所在单位

	private String station; 	//所在岗位(学生为所在学校)

	private String grade; 		//年级 （针对学生）

	private String speciality; 	//专业（针对学生）

	private String classes; 	// 班级 （针对学生）

	private String userName;

	private String sex;

	private String birthDay;

	private String identification; 	//证件号码

	private String onPosition; 			//职务

	private String homePostalAddress; 	//家庭邮政地址

	private String postalCode; 			//邮政编码 

	private String telphone;

	private String mail;
	
	private String userPassword;
	
	private String uid;
	
	/**
	 * Has no index constant, so setValue, getValue and getPropertyList never read or write it.
	 */
	private String userIds; //多个用户身份证号  规格  "111;222"
	
	public String getHidid() {
		return hidid;
	}

	public void setHidid(String hidid) {
		this.hidid = hidid;
	}

	private String hidid;

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserPassword() {
		return userPassword;
	}

	/**
	 * Besides this setter, the password can also be written through setValue with position 16 and
	 * read back through getValue.
	 */
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	/**
	 * Builds a new list on every call, so callers may change it freely; entry i is the field name
	 * for position i, for example entry 7 is "userName", which matches User_userName.
	 */
	public List<String> getPropertyList() {
		// The list starts empty and add(index, value) at its current size appends, so the entries
		// must be added in ascending order with no gaps, or add throws IndexOutOfBoundsException.
		List list = new ArrayList();
		list.add(0, "userId");
		list.add(1, "userType");
		list.add(2, "o");
		list.add(3, "station");
		list.add(4, "grade");
		list.add(5, "speciality");
		list.add(6, "classes");
		list.add(7, "userName");
		list.add(8, "sex");
		list.add(9, "birthDay");
		list.add(10, "identification");
		list.add(11, "onPosition");
		list.add(12, "homePostalAddress");
		list.add(13, "postalCode");
		list.add(14, "telphone");
		list.add(15, "mail");
		list.add(16, "userPassword");
		list.add(17, "uid");
		return list;
	}

	/**
	 * Passes the value straight to the matching setter, null included; a position outside 0 to 17,
	 * such as 18 or -1, reaches default and leaves the object unchanged.
	 */
	public void setValue(int attributeIndex, String attributeValue) {
		switch (attributeIndex) {
		// The case labels compile only because the User_* constants are static final ints with
		// constant values; a non-final constant could not be used here.
		case User_userId:
			setUserId(attributeValue);
			break;
		case User_userType:
			setUserType(attributeValue);
			break;
		case User_o:
			setO(attributeValue);
			break;
		case User_station:
			setStation(attributeValue);
			break;
		case User_grade:
			setGrade(attributeValue);
			break;
		case User_speciality:
			setSpeciality(attributeValue);
			break;
		case User_classes:
			setClasses(attributeValue);
			break;
		case User_userName:
			setUserName(attributeValue);
			break;
		case User_sex:
			setSex(attributeValue);
			break;
		case User_birthDay:
			setBirthDay(attributeValue);
			break;
		case User_identification:
			setIdentification(attributeValue);
			break;
		case User_onPosition:
			setOnPosition(attributeValue);
			break;
		case User_homePostalAddress:
			setHomePostalAddress(attributeValue);
			break;
		case User_postalCode:
			setPostalCode(attributeValue);
			break;
		case User_telphone:
			setTelphone(attributeValue);
			break;
		case User_mail:
			setMail(attributeValue);
			break;
		case User_userPassword:
			setUserPassword(attributeValue);
			break;
		case User_uid:
			setUid(attributeValue);
		default:
			break;
		}

	}

	/**
	 * Reads through the getter for the given position, so position 16 yields the stored password
	 * and position 17 the uid.
	 */
	public String getValue(int attributeIndex) {
		String value = null;
		switch (attributeIndex) {
		case User_userId:
			value = getUserId();
			break;
		case User_userType:
			value = getUserType();
			break;
		case User_o:
			value = getO();
			break;
		case User_station:
			value = getStation();
			break;
		case User_grade:
			value = getGrade();
			break;
		case User_speciality:
			value = getSpeciality();
			break;
		case User_classes:
			value = getClasses();
			break;
		case User_userName:
			value = getUserName();
			break;
		case User_sex:
			value = getSex();
			break;
		case User_birthDay:
			value = getBirthDay();
			break;
		case User_identification:
			value = getIdentification();
			break;
		case User_onPosition:
			value = getOnPosition();
			break;
		case User_homePostalAddress:
			value = getHomePostalAddress();
			break;
		case User_postalCode:
			value = getPostalCode();
			break;
		case User_telphone:
			value = getTelphone();
			break;
		case User_mail:
			value = getMail();
			break;
		case User_userPassword:
			value =getUserPassword();
			break;
		case User_uid:
			value = getUid();
			
		default:
			break;
		}
		// Both an unset attribute and an unknown position end up here, so callers always get a
		// non-null string but cannot tell those two cases apart.
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Returns a fixed Chinese label for this kind of object, whatever the field values are.
	 */
	public String getObjectName() {
		return "用户信息";
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getClasses() {
		return classes;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getHomePostalAddress() {
		return homePostalAddress;
	}

	public void setHomePostalAddress(String homePostalAddress) {
		this.homePostalAddress = homePostalAddress;
	}

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getO() {
		return o;
	}

	public void setO(String o) {
		this.o = o;
	}

	public String getOnPosition() {
		return onPosition;
	}

	public void setOnPosition(String onPosition) {
		this.onPosition = onPosition;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
