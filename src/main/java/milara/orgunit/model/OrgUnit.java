/*
 * Holds five string fields of an organisational unit and exposes them two ways: through ordinary
 * getters and setters, and by a position from 0 to 4. Callers can loop over getPropertyList() and
 * read or write each field with getValue or setValue at the same position.
 */
package milara.orgunit.model;

import java.util.ArrayList;
import java.util.List;

public class OrgUnit {
	private String ou;
	private String preou;
	private String classou;
	private String preclassou;
	private String searchbase;
	
	public String getSearchbase() {
		return searchbase;
	}
	public void setSearchbase(String serchbase) {
		this.searchbase = serchbase;
	}

	public String getPreclassou() {
		return preclassou;
	}
	public void setPreclassou(String preclassou) {
		this.preclassou = preclassou;
	}
	public String getClassou() {
		return classou;
	}
	public void setClassou(String classou) {
		this.classou = classou;
	}

	public String getOu() {
		return ou;
	}
	public void setOu(String ou) {
		this.ou = ou;
	}
	public String getPreou() {
		return preou;
	}
	public void setPreou(String preou) {
		this.preou = preou;
	}
	
	/**
	 * 返回属性名称列表，顺序与setValue/getValue的序号对应。
	 * 
	 * */
	
	public List<String> getPropertyList(){
		// Positions 0 to 4 here must match the switch cases in setValue and getValue, so adding or
		// reordering a field means changing all three methods together.
		List list = new ArrayList();
		list.add(0, "ou");
		list.add(1, "preou");
		list.add(2, "classou");
		list.add(3, "preclassou");
		list.add(4, "searchbase");
		return list;
	}
	
	
	/**
	 * 返回对象名称。
	 * 
	 * */
	public String getObjectName(){
		return "组织";
	}
	
	
	/**
	 * 根据循环列表中的值.设置属性值。
	 * 
	 * */
	public void setValue(int i,String value){
		// An index outside 0 to 4 matches no case and is silently ignored.
		switch(i){
		case 0 : setOu(value);
		break;
		case 1 :setPreou(value);
		break;
		case 2 :setClassou(value);
		break;
		case 3 :setPreclassou(value);
		break;
		case 4 :setSearchbase(value);
		break;
		}
	}
	
	/**
	 * 根据循环列表中的值.返回属性值。
	 * 
	 * */
	public String getValue(int i ){
		// An index outside 0 to 4 returns this empty string, while a valid index returns the field
		// itself, which may be null.
		String value = "";
		switch(i){
		case 0 : value = getOu();
		break;
		case 1 : value = getPreou();
		break;
		case 2 : value = getClassou();
		break;
		case 3 : value = getPreclassou();
		break;
		case 4 : value = getSearchbase();
		break;
		}
		return value ;
	}
	
}
