package milara.user.model;

import java.util.ArrayList;
import java.util.List;

public class User {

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

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public List<String> getPropertyList() {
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

	public void setValue(int attributeIndex, String attributeValue) {
		switch (attributeIndex) {
		case 0:
			setUserId(attributeValue);
			break;
		case 1:
			setUserType(attributeValue);
			break;
		case 2:
			setO(attributeValue);
			break;
		case 3:
			setStation(attributeValue);
			break;
		case 4:
			setGrade(attributeValue);
			break;
		case 5:
			setSpeciality(attributeValue);
			break;
		case 6:
			setClasses(attributeValue);
			break;
		case 7:
			setUserName(attributeValue);
			break;
		case 8:
			setSex(attributeValue);
			break;
		case 9:
			setBirthDay(attributeValue);
			break;
		case 10:
			setIdentification(attributeValue);
			break;
		case 11:
			setOnPosition(attributeValue);
			break;
		case 12:
			setHomePostalAddress(attributeValue);
			break;
		case 13:
			setPostalCode(attributeValue);
			break;
		case 14:
			setTelphone(attributeValue);
			break;
		case 15:
			setMail(attributeValue);
			break;
		case 16:
			setUserPassword(attributeValue);
			break;
		case 17:
			setUid(attributeValue);
		default:
			break;
		}

	}

	public String getValue(int attributeIndex) {
		String value = null;
		switch (attributeIndex) {
		case 0:
			value = getUserId();
			break;
		case 1:
			value = getUserType();
			break;
		case 2:
			value = getO();
			break;
		case 3:
			value = getStatstation();
			break;
		case 4:
			value = getGrade();
			break;
		case 5:
			value = getSpeciality();
			break;
		case 6:
			value = getClasses();
			break;
		case 7:
			value = getUserName();
			break;
		case 8:
			value = getSex();
			break;
		case 9:
			value = getBirthDay();
			break;
		case 10:
			value = getIdentification();
			break;
		case 11:
			value = getOnPosition();
			break;
		case 12:
			value = getHomePostalAddress();
			break;
		case 13:
			value = getPostalCode();
			break;
		case 14:
			value = getTelphone();
			break;
		case 15:
			value = getMail();
			break;
		case 16:
			value =getUserPassword();
			break;
		case 17:
			value = getUid();
			
		default:
			break;
		}
		if (value == null) {
			return "";
		}
		return value;
	}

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

	public String getStatstation() {
		return station;
	}

	public void setStation(String state) {
		this.station = state;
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
