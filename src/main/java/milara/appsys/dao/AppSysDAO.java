/*
 * Reads and writes application-registration entries under the ou=APPREG LDAP base and maps each
 * entry to an AppSys by attribute position. The constructors load the list once with a filter,
 * using cn=* when the filter is empty. Lookups then use that cached list. Create, modify and
 * delete each get a connection through LDAPDBOperation and close it afterwards. Loading and
 * writing both rely on AttributeArgs[k] matching AppSys value index k.
 */
package milara.appsys.dao;

import db.LDAPDBOperation;

import java.util.ArrayList;
import java.util.List;

import milara.appsys.model.AppSys;

import org.springframework.ldap.core.LdapEncoder;

public class AppSysDAO {
	public List<AppSys> list = null;
	public static String[] objectclass = {"inetOrgPerson"};
	public static int objectclass_length = objectclass.length;
	public static String searchbase = "ou=APPREG";
	public static String[] AttributeArgs = {"cn","givenName","sn","uid"};
	public static int AttributeArgs_length = AttributeArgs.length;
	/**
	 * The array is cloned for each entry, so it is never changed itself; clearing a flag keeps
	 * only the first value of an attribute that repeats.
	 */
	public static int[] AttributeStates = {1,1,1,1};//属性状态，1表示尚未取值
	public AppSysDAO() {
		super();
		fillList("");
	}
	public AppSysDAO(String args) {
		super();
		fillList(args);
	}
	
	/**
	 * The method runs only while list is null, so a later call does nothing.
	 */
	private void fillList(String filterString){
		if(list == null){
			List tlist = new ArrayList();
			List ldapList = null;
			String Myfilter = "";
			if(filterString==null || filterString.equals("")){
				Myfilter = "cn=*";
			}else{
				Myfilter = filterString;
			}
			LDAPDBOperation ldap = LDAPDBOperation.getInstance(searchbase);
			 ldapList = ldap.search("", Myfilter);
			 ldap.CloseCTX();
			 if(ldapList != null){
				 AppSys mobj = null;
				 String[][] node;
				 int mleng = ldapList.size();
				 for(int i=0;i<mleng;i++){
					 mobj = new AppSys();
					 // Each result is a table of [name, value] rows in which row 0 holds the DN;
					 // objectclass rows and unknown attributes are skipped.
					 node = (String[][]) ldapList.get(i);
					 int len = node.length;
					 int[] states = AttributeStates.clone();
					 for(int j=1;j<len;j++){//0位是dn全称
						 if(!node[j][0].equals("objectclass")){
							 for(int k=0;k<AttributeArgs_length;k++){
								 if(states[k]==1 && node[j][0].equals(AttributeArgs[k])){
									 mobj.setValue(k, node[j][1]);
									 states[k] = 0;//检测属性
									 break;//获取值之后退出,进入下一循环
								 }
							 }
						 }
					 }

					
					 tlist.add(mobj);
				 }
			 }
			 // A null search result still leaves an empty list, so after construction getList
			 // returns an empty list rather than null.
			 list = tlist;
			 
		}
	}
	
	public List<AppSys> getList(){
		if(list!=null)
			return list;
		else
			return null;
	}
	/**
	 * Linear search by cn over the cached list; it returns the first match, or null if none
	 * matches.
	 */
	public AppSys getAppSysById(String id){
		if(list.size()>0){
			AppSys mobj = new AppSys();
			int mleng = list.size();
			for(int i=0;i<mleng;i++){
			    mobj = list.get(i);
			    if(mobj.getValue(AppSys.PRO_CN).equals(id))
			    	return mobj;
			}
		}
			return null;
	}
	
	/**
	 * Returns the cached count plus one, so 4 entries give 5; it never reads codes from the
	 * entries.
	 */
	public int getMaxCodeId(){	
		int code = 0;
		List templist = new ArrayList();
		templist = getList();
		if(templist != null){
			code = templist.size()+1;
		}else{
			code = 1;
		}
		return code;
	}
	
	//新增
	public boolean create(AppSys obj){
		// Builds a comma-joined name=value string: each object class first, then every non-empty
		// attribute, e.g. objectclass=inetOrgPerson,cn=a,sn=b. A value containing ',' or '=' (the
		// separators here) makes the method return false without writing anything.
		boolean ret = true;
		if(obj!=null){
			 String args = "";
			 for(int i=0;i<objectclass_length;i++){
				if(objectclass[i].equals("")){
				  ret=false;
				}
				args+="objectclass="+objectclass[i]+",";
				
			 }
			 for(int j=0;j<AttributeArgs_length;j++){
				 if(obj.getValue(j)!=null && (obj.getValue(j).indexOf(",")>=0 || obj.getValue(j).indexOf("=")>=0))
				  ret=false;
				 if(obj.getValue(j)!=null && !obj.getValue(j).equals(""))
				  args+=AttributeArgs[j]+"="+obj.getValue(j)+",";
			 }
			 if(ret){
				 // Drops the trailing comma.
				 args = args.substring(0, args.length()-1);
				 LDAPDBOperation ldap = LDAPDBOperation.getInstance(searchbase);
				 ret = ldap.add(args, true);
				 ldap.CloseCTX();
			 }

		}
		return ret;
	}
	
	//修改所有指定属性值，不包含对别的表的操作
	public boolean modify(AppSys obj){
		boolean ret = true;
		if(obj!=null){
			List optlist = new ArrayList();
			LDAPDBOperation ldap = LDAPDBOperation.getInstance(searchbase);
			//查询出DN向对应的子条目FullName
			optlist = ldap.search("", "cn="+LdapEncoder.filterEncode(obj.getValue(AppSys.PRO_CN)));
			// Fails when no entry matches the cn; when one matches, its DN from row 0 starts the
			// argument string.
			ret = optlist != null && optlist.size() > 0;
			String args=ret ? ((String[][])optlist.get(0))[0][0]+"," : "";
			if(ret){
 			   // Starts at 1 to skip cn, which picks the entry rather than being changed.
 			   for(int j=1;j<AttributeArgs_length;j++){
				  if(obj.getValue(j).indexOf(",")>=0 || obj.getValue(j).indexOf("=")>=0)
					ret=false;
				  if(!obj.getValue(j).equals("")){
					args+=AttributeArgs[j]+"="+obj.getValue(j)+",";
				  }
			   }
			   args = args.substring(0, args.length()-1);
			   // A rejected value still lets the loop finish but skips the LDAP write.
			   ret = ret && ldap.modify(args);
			}
			ldap.CloseCTX();
		}
		return ret;		
	}
	
    //删除
	public boolean delete(AppSys obj){
		boolean ret = false;
		if(obj!=null){
			LDAPDBOperation ldap = LDAPDBOperation.getInstance(searchbase);
			// An empty cn deletes nothing and returns false; otherwise the cn is name-encoded into
			// a relative name under the base.
			if(!obj.getValue(AppSys.PRO_CN).equals("")){					
					ret = ldap.delete("cn="+LdapEncoder.nameEncode(obj.getValue(AppSys.PRO_CN)));	
			}
			ldap.CloseCTX();
		}
		return ret;
		
	}
	
}
