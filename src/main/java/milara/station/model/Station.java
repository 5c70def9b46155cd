/*
 * Holds one station (id, Chinese name, English name). getValue and setValue address these fields
 * by position: 0 id, 1 Chinese name, 2 English name. The remaining methods return fixed metadata
 * for generic listing code.
 */
package milara.station.model;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO-岗位
 *
 */
public class Station {
	private String stationId;
	private String nameGB;
	private String nameEN;	

	public String getNameEN() {
		return nameEN;
	}

	public void setNameEN(String nameEN) {
		this.nameEN = nameEN;
	}

	public String getnameGB() {
		return nameGB;
	}

	public void setnameGB(String nameGB) {
		this.nameGB = nameGB;
	}

	public String getstationId() {
		return stationId;
	}

	public void setstationId(String stationId) {
		this.stationId = stationId;
	}

	public String getObjectName() {
		return "岗位";
	}
	
	/**
	 * GB格式输出解释信息
	 */
	public String getOmmNameGB(int i) {
		// Returns null for any index without a case.
		switch (i)
		{
		case 0: return "岗位代码";//stationId
		case 2: return "中文名称";//nameGB
		case 3: return "英文名称";//nameEN
		}
		return null;

	}

	public String getPkindex() {
		return "0";
	}

	public List<String> getPropertyList() {
		List<String> list=new ArrayList<String>();
		list.add(0,"stationId");
		list.add(1,"nameGB");
		list.add(2,"nameEN");			
				
		return list;
	}

	public String getSort() {
		return "0";
	}

	/**
	 * An unknown index yields an empty string, while an unset field still yields null.
	 */
	public String getValue(int i) {
		String value="";
		switch (i)
		{
		case 0: value=this.getstationId();break;
		case 1: value=this.getnameGB();break;
		case 2: value=this.getNameEN();break;
		}
		return value;
	}

	/**
	 * Indexes other than 0–2 are ignored.
	 */
	public void setValue(int i, String value) {
		switch (i)
		{
		case 0: this.setstationId(value);break;
		case 1: this.setnameGB(value);break;
		case 2: this.setNameEN(value);break;
		}

	}

}
