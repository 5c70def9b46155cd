/*
 * Loads organizations into an in-memory list and answers tree queries over it. Both constructors
 * fill the list from the LDAP_DEPARTMENT table and give every row the parent code "root".
 * fillList(String) can instead fill the list from an LDAP search, but only while the list is still
 * null. The lookups scan that list linearly. getSortList walks it depth-first by parent code and
 * builds "code=path+name" strings, which it also publishes through the static stringlist shared by
 * all instances.
 */
package milara.organization.dao;

import db.DBUtil;
import db.LDAPDBOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import milara.organization.model.Organization;

public class OrganizationDAO {
    public static List<String> stringlist=null;
    private static String searchbase="ou=ORG";
    private DBUtil db = DBUtil.getInstance();
	/**
	 * Attribute names map by position to Organization.setValue indexes: cn to code, sn to nameGB
	 * and uid to parentCode.
	 */
	private static String[] AttributeArgs={"cn","sn","uid"};
    private static int AttributeArgs_length=AttributeArgs.length;
    /**
     * Per-entry flags, cloned for each LDAP entry; 1 means that attribute has not been taken yet.
     */
    private static int[] AttributeStates={1,1,1};
	private List<Organization> list=null;
	public OrganizationDAO(){
		fillList();
	}
    public OrganizationDAO(String filter){
        fillList();
    }
	public void fillList(){
		List list=new ArrayList();
		try {
            String sql="select JGDM,ZWMC from LDAP_DEPARTMENT";
            List rs=db.queryForList(sql);
            Iterator it=rs.iterator();
            while (it.hasNext()){
                Map map=(Map)it.next();
                Organization org=new Organization();
                org.setCode((String)map.get("JGDM"));
                org.setNameGB((String)map.get("ZWMC"));
                org.setParentCode("root");
                list.add(org);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
		// Assigned after the catch, so a failing query leaves the rows read before the failure, or
		// an empty list.
		this.list=list;
	}
    public void fillList(String filter){
        if(list==null){
            List list=new ArrayList();
            List ldapList=null;
            String Myfilter="";
            // A null or empty filter falls back to matching any entry that has a cn.
            if(filter==null||filter.equals("")){
                Myfilter="cn=*";
            }
            else{
                Myfilter=filter;
            }
            LDAPDBOperation ldap=LDAPDBOperation.getInstance(searchbase);
            ldapList=ldap.search("",Myfilter);
            ldap.CloseCTX();
            if(ldapList!=null)
            {
                int ldapList_size=ldapList.size();
                for(int i=0;i<ldapList_size;i++)
                {
                    Organization obj=new Organization();
                    String[][] node=(String[][])ldapList.get(i);
                    int node_length=node.length;
                    // each attribute is taken only from its first occurrence
                    int state[]=AttributeStates.clone();
                    // Row 0 of each entry is skipped. Each later row is a name/value pair, and
                    // objectclass rows are ignored.
                    for(int j=1;j<node_length;j++)
                    {
                        if(!node[j][0].equals("objectclass"))
                            for(int l=0;l<AttributeArgs_length;l++)
                            {
                                if(state[l]==1&&node[j][0].equals(AttributeArgs[l]))
                                {
                                    obj.setValue(l,node[j][1]);
                                    state[l]=0;
                                    break;
                        }
                    }
}
list.add(obj);
}

}
this.list=list;
}
}
    public List<Organization> getList(){
		if(this.list!=null){
			return list;
		}else{
			return null;
		}
	}
	/**
	 * Returns the first loaded organization whose code equals the argument, or null if none does.
	 * The list must already be filled.
	 */
	public Organization getOrganizationById(String code){
		Organization po=null;
		int list_size=list.size();
		for(int i=0;i<list_size;i++)
		{
			po=list.get(i);
			if(po.getCode().equals(code)){
				return po;
			}
		}
		return null;
	}
    /**
     * Collects direct children by exact parent code and returns an empty list, not null, when
     * there are none.
     */
    public List<Organization> getOrganizationsByParentId(String code){
        List newlist=new ArrayList();
        int list_size=list.size();
        for(int i=0;i<list_size;i++)
        {
            Organization po=null;
            po=list.get(i);
            if(po.getParentCode().equals(code)){
                newlist.add(po);
            }
        }
        return newlist;
    }
    /**
     * Adds one "./" per ancestor below the top. An organization whose parent is "root" gives "",
     * its child gives "./" and a grandchild gives "././". An unknown code also gives "".
     */
    public String getRootToNodePath(String code){
        String path="";

        Organization po=getOrganizationById(code);
        if(po!=null)
        {
            if(po.getParentCode().equals("root"))
            {
                path="";
            }
            else
            {
                path="./"+getRootToNodePath(po.getParentCode());
            }
        }

        return path;
    }
    /**
     * Pre-order walk: each organization is appended before its children. For T with child C, the
     * list gets "T=" plus T's name, then "C=./" plus C's name. The same strlist is filled through
     * the recursion and is stored in the static stringlist after every level.
     */
    public List<String> getSortList(List<String> strlist,List<Organization> newlist){

        int newlist_size=newlist.size();
        for(int i=0;i<newlist_size;i++){
            strlist.add(newlist.get(i).getCode()+"="+getRootToNodePath(newlist.get(i).getCode())+newlist.get(i).getNameGB());
            if(this.getOrganizationsByParentId(newlist.get(i).getCode()).size()>0)
            {
                getSortList(strlist,getOrganizationsByParentId(newlist.get(i).getCode()));
            }
        }
        setStringlist(strlist);
        return strlist;
    }
	public void setList(List<Organization> list){
		this.list=list;
	}
    public static List<String> getStringlist() {
        return stringlist;
    }
    private static void setStringlist(List<String> stringlist) {
        OrganizationDAO.stringlist = stringlist;
    }

}
