/*
 * Holds one organization's code, name and parent code. An index-based getter and setter let
 * generic code read and write the fields by position: 0 is code, 1 is nameGB and 2 is parentCode,
 * in the same order as getPropertyList.
 */
package milara.organization.model;

import java.util.ArrayList;
import java.util.List;

public class Organization {
     private String code;
     private String nameGB;
     private String parentCode;


    public void setCode(String code) {
        this.code = code;
    }

    public void setNameGB(String nameGB) {
        this.nameGB = nameGB;
    }



    public String getCode() {
        return code;
    }

    public String getNameGB() {
        return nameGB;
    }

    public List<String> getPropertyList() {
        List list = new ArrayList();
        list.add(0,"code");
        list.add(1,"nameGB");
        list.add(2,"parentCode");
        return list;
    }
    public String getSort() {
        return "0";
    }

    /**
     * Indexes outside 0..2 are ignored.
     */
    public void setValue(int i,String value){
        switch(i){
                case 0:setCode(value);break;
case 1:setNameGB(value);break;
case 2:setParentCode(value);break;
        }
    }

    /**
     * Returns null for any index outside 0..2.
     */
    public String getValue(int i){
        String value=null;
        switch(i){

                case 0:value=getCode();break;
case 1:value=getNameGB();break;
case 2:value=getParentCode();break;
        }
        return value;
    }
    public String getObjectName(){
        return "组织机构";
    }

    public String getPkindex() {
        return "0";
    }

    /**
     * Display label for the same field index; any other index gives an empty string.
     */
    public String getOmmNameGB(int i){
        switch(i){
                case 0:return "代码";
case 1:return "中文名称";
case 2:return "父节点代码";
        }
        return "";
    }
    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }
}
