/*
 * Holds one speciality code (code, name, memo, version) and lets generic code read and write these
 * fields by position through setValue and getValue. getPropertyList and getOmmNameGB use the same
 * order: 0 code, 1 name, 2 memo, 3 version.
 */
package milara.specialitycode.model;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO-专业代码
 *
 */
public class SpecialityCode {
	private String code;
	private String name;
	private String memo;
	private String version;


	public void setCode(String code) {
		this.code = code;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setMemo(String memo) {
		this.memo = memo;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	public String getCode() {
		return code;
	}


	public String getName() {
		return name;
	}


	public String getMemo() {
		return memo;
	}


	public String getVersion() {
		return version;
	}
	
	public List<String> getPropertyList(){
		List<String> list=new ArrayList<String>();
		list.add(0,"code");
		list.add(1,"name");
		list.add(2,"memo");	
		list.add(3,"version");					
		return list;
	}

	public String getSort() {
		return "0";

	}


	/**
	 * Indexes outside 0–3 are ignored without error.
	 */
	public void setValue(int i, String value) {
		switch (i)
		{
		case 0: this.setCode(value);break;
		case 1: this.setName(value);break;
		case 2: this.setMemo(value);break;
		case 3: this.setVersion(value);break;
		}

	}


	/**
	 * Gives null both for an unset field and for an index outside 0–3.
	 */
	public String getValue(int i) {
		String value=null;
		switch (i)
		{
		case 0: value=this.getCode();break;
		case 1: value=this.getName();break;
		case 2: value=this.getMemo();break;
		case 3: value=this.getVersion();break;
		}
		return value;

	}


	
	public String getObjectName() {
		return "高等学校本、专科专业代码";

	}


	/**
	 * Position, in getValue order, of the key field, here code.
	 */
	public String getPkindex() {
		return "0";
	}


	/**
	 * Display label for field i, or an empty string for any other index.
	 */
	public String getOmmNameGB(int i) {
		switch (i)
		{
		case 0: return "代码";
		case 1: return "名称";
		case 2: return "描述";	
		case 3: return "版本";	
		default: return "";
		}
	}	
	
}
