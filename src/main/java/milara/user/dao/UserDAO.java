/*
 * Reads and writes user entries under ou=people through LDAPDBOperation. The constructors call
 * fillList, which loads matching entries once, maps the attributes in AttributeArgs onto User
 * value slots by index, and keeps them in list. getUserByUID searches that list and remembers its
 * last hit. create, modify, forbid and openUse build a comma-separated "name=value" string and
 * pass it to LDAPDBOperation, which is why plain rejects values containing ',' or '='. move chains
 * delete and create and restores the old entry if create fails.
 */
package milara.user.dao;

import db.LDAPDBOperation;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import milara.user.model.User;

public class UserDAO{
	
	private List<User> list;
	/**
	 * create writes every class listed here, and an empty entry makes create return false.
	 */
	private static final String[] objectclass={"inetOrgPerson"}; 
	private static final int objectclass_length=objectclass.length;
	
	/*
	 * 以下每个staticArray数组一一对应
	 */
	public static final String searchbase="ou=people"; 
	private static String[] AttributeArgs={"cn","title","o","employeeType","l","st","street","sn","roomNumber","labeledURI","carLicense","employeeNumber","homePostalAddress","postalCode","mobile","mail","userPassword","uid"}; //目标对象Class需要拥有的属性，不一定应该与LDAP中相应对象完全匹配
	private static int AttributeArgs_length=AttributeArgs.length;
	/**
	 * One flag per AttributeArgs entry, so both arrays must stay the same length because fillList
	 * indexes them with the same l; true means still unread.
	 */
	private static boolean[] AttributeStates={true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true};				   //对应AttributeArgs的读取状态 true-未读取 false-已读取	
	/**
	 * Last user found by getUserByUID, returned directly when the same uid is asked for again.
	 */
	private User GetUserById=null;
	
	/**
	 * 
	 * constructor
	 */
	public UserDAO(){
		fillList("");
	}
	
	/**
	 * 
	 * constructor
	 * @param SEARCHFILTER
	 */
	public UserDAO(String SEARCHFILTER){
		fillList(SEARCHFILTER);
	}
	
	/**
	 * @param SEARCHFILTER
	 */
	public void fillList(String SEARCHFILTER){
		
		// Runs only while list is null, so later calls with a different filter change nothing.
		if( getList()==null ){		
		
			List<User> list=new ArrayList<User>();
			List ldapList=null;							//LDAP返回列表
			SEARCHFILTER=SEARCHFILTER.equals("")?"cn=*":SEARCHFILTER; //默认返回所有数据
			LDAPDBOperation ldapdb=LDAPDBOperation.getInstance(searchbase);			
			ldapList=ldapdb.search("",SEARCHFILTER); 
			if( ldapList!=null ){
				int ldapList_size=ldapList.size();
				for(int i=0;i<ldapList_size;i++){
					User obj=new User();
					String[][] node=(String[][])ldapList.get(i);
					int node_length=node.length;
					// A fresh copy for each node keeps only the first value of a repeated
					// attribute, e.g. a second mail row is skipped.
					boolean[] state=AttributeStates.clone();
					for(int j=1;j<node_length;j++){
						if( node[j][0].equals("objectclass") ) continue;  //判断objectclass，此属性为每个node都会存在
						for(int l=0;l<AttributeArgs_length;l++){
							if( state[l]==true&&node[j][0].equals(AttributeArgs[l]) ){
								obj.setValue(l,node[j][1]);
								state[l]=false;
								break;
							}
						}
					}
					list.add(obj);	
				}
			}
			
			setList(list);
			ldapdb.CloseCTX();
		}
		
	}
	
	public List<User> getList(){
		return list;
	}
	
	/**
	 * 按uid查找用户，并缓存最近一次找到的用户
	 * @param uid
	 * @return
	 */
	public User getUserByUID(String uid){
		if( getGetUserById()!=null&&getGetUserById().getUserId().equals(uid) ){
			return getGetUserById();
		}
		
		// On a hit the user is remembered before returning; an empty list returns null without
		// looping.
		if( getList().size()>0 ){
			User obj=new User();
			int list_size=getList().size();
			for(int i=0;i<list_size;i++){
				obj=getList().get(i);			
				if( obj.getValue(User.User_userId).equals(uid) ){
					setGetUserById(obj);
					return getGetUserById();
				}
			}
			return null;
		}
		else return null;
	}	
	
	/**
	 * Writes "objectclass=inetOrgPerson" followed by each non-empty attribute in AttributeArgs
	 * order, e.g. cn "u1" and mail "a@b" give "objectclass=inetOrgPerson,cn=u1,mail=a@b"; returns
	 * false if any value is not plain.
	 */
	public boolean create(User obj){
		boolean ret=false;
		if( obj==null ) return ret; //TODO:数据不符合要求
		
		String node="";
		for(int i=0;i<objectclass_length;i++){
			if( objectclass[i].equals("") ) return false;
			node+="objectclass"+"="+objectclass[i]+",";
		}
		for(int k=0;k<AttributeArgs_length;k++){
			if( obj.getValue(k)==null||obj.getValue(k).equals("") ) continue;
			if( !plain(obj.getValue(k)) ) return false;	//node串无转义，值中不能有','或'='
			node+=AttributeArgs[k]+"="+obj.getValue(k)+",";
		}
		//由obj构成node
		node=node.substring(0,node.length()-1);
		LDAPDBOperation ldapdbo=LDAPDBOperation.getInstance(searchbase);
		ret=ldapdbo.add(node,true);
		ldapdbo.CloseCTX();
		return ret; 		
	}
	
	public boolean modify(User obj){
		boolean ret=false;
		// Names the entry by the user id slot as cn.
		if( obj==null||!plain(obj.getValue(User.User_userId)) ) return ret; //TODO:数据不符合要求		
		String node="cn="+obj.getValue(User.User_userId)+",";
		// Starts at 1 so index 0 (cn) is not appended again after the leading cn.
		for(int j=1;j<AttributeArgs_length;j++){
			if( obj.getValue(j)==null||obj.getValue(j).equals("") ) continue;
			if( !plain(obj.getValue(j)) ) return false;
			node+=AttributeArgs[j]+"="+obj.getValue(j)+",";
		}		
		node=node.substring(0,node.length()-1);
		LDAPDBOperation ldapdbo=LDAPDBOperation.getInstance(searchbase);
		ret=ldapdbo.modify(node);
		ldapdbo.CloseCTX();
		return ret; 			
	}
	//move into forbidden
	public boolean forbid(User obj){
		boolean ret=false;
		if( obj==null||!plain(obj.getUserIds())||!plain(obj.getHidid()) ) return ret; //TODO:数据不符合要求		
		String userIds=obj.getUserIds();
		String hidid=obj.getHidid();
		String node="";
		
		// A '#'-separated userIds list takes priority over hidid; "a#b" sends "cn=a,uid=forbidden"
		// and then "cn=b,uid=forbidden".
		if( !"".equals(userIds) ){
			String[] ids=userIds.split("#");
			if(ids.length>0){
				for(int i=0;i<ids.length;i++){
					node="cn="+ids[i]+",uid=forbidden";
					LDAPDBOperation ldapdbo=LDAPDBOperation.getInstance(searchbase);
					ret=ldapdbo.modify(node);
					ldapdbo.CloseCTX();
				}
				// Only the result of the last modify is returned; earlier results are overwritten.
				return ret;
			}
		}
		else{
			if( hidid!=null&&!hidid.equals("") ){
				node="cn="+hidid+",uid=forbidden";
				
				LDAPDBOperation ldapdbo=LDAPDBOperation.getInstance(searchbase);
				ret=ldapdbo.modify(node);
				ldapdbo.CloseCTX();
			}
		}
		return ret; 			
	}
	//move into people
	public boolean openUse(User obj){
		boolean ret=false;
		if( obj==null||!plain(obj.getUserIds())||!plain(obj.getHidid()) ) return ret; //TODO:数据不符合要求		
		String userIds=obj.getUserIds();
		String hidid=obj.getHidid();
		String node="";
		
		if( !"".equals(userIds) ){
			String[] ids=userIds.split("#");
			if( ids.length>0 )
			{
				for(int i=0;i<ids.length;i++){
					// Sets uid back to the id itself, e.g. "cn=a,uid=a".
					node="cn="+ids[i]+",uid="+ids[i];
					LDAPDBOperation ldapdbo=LDAPDBOperation.getInstance(searchbase);
					ret=ldapdbo.modify(node);
					ldapdbo.CloseCTX();
				}
				return ret;
			}
		}
		else{
			if( hidid!=null&&!hidid.equals("") ){
				node="cn="+hidid+",uid="+hidid;
				
				LDAPDBOperation ldapdbo=LDAPDBOperation.getInstance(searchbase);
				ret=ldapdbo.modify(node);
				ldapdbo.CloseCTX();					
			}
		}
		return ret; 			
	}
	/**
	 * 操作流程：先删除，后创建；创建失败时恢复原条目
	 * @param obj
	 * @return
	 */
	public boolean move(User obj)
	{
		boolean bl=false;
		if( obj==null ) return bl; //TODO:数据不符合要求	
		LDAPDBOperation ldapdbo=LDAPDBOperation.getInstance(searchbase);
		// The entry is named by hidid when it is set, otherwise by the user id slot.
		String name="cn="+(obj.getHidid()==null||obj.getHidid().equals("")?obj.getValue(User.User_userId):obj.getHidid());
		try{
			// Reads the current attributes before deleting, so the entry can be recreated if
			// create fails; a NamingException is printed and false is returned.
			Attributes old=ldapdbo.getCtx().getAttributes(name);
			if( this.delete(obj) ){
				if( this.create(obj) ){
					bl=true;
				}else{
					ldapdbo.getCtx().createSubcontext(name,old);
				}
			}
		}catch(NamingException e){
			e.printStackTrace();
		}
		ldapdbo.CloseCTX();
		return bl;			
	}
		
	public boolean delete(User obj)
	{
		String userIds=obj.getUserIds();
		String hidid=obj.getHidid();
		//LINK TO LDAP DELETE
		LDAPDBOperation ldapdbo=LDAPDBOperation.getInstance(searchbase);
		// Nothing is deleted unless the loaded list is non-empty. The target is chosen by userIds
		// first, then hidid, then the user id slot.
		if(getList().size()>0){			
			if( userIds==null||userIds.equals("") ){				
				if( hidid!=null&&!hidid.equals("") ){
					return ldapdbo.delete("cn="+hidid);
				}
				else
				{
					if( !obj.getValue(User.User_userId).equals("") )					
						return ldapdbo.delete("cn="+obj.getValue(User.User_userId));					
				}					
			}
			else{
				String[] ids=userIds.split("#");
				if(ids.length>0){
					// Results of the individual deletes are not checked; true is returned unless
					// an exception is thrown.
					try{
						for(int i=0;i<ids.length;i++){
							ldapdbo.delete("cn="+ids[i]);
						}
						ldapdbo.CloseCTX();
						return true;
					}catch(Exception e){
						e.printStackTrace();
						return false;
					}
				}
			}
		}
		ldapdbo.CloseCTX();
		return false;
	}

	//node串以','和'='分隔，含这两个字符的值无法写入
	private static boolean plain(String value) {
		return value==null||(value.indexOf(',')<0&&value.indexOf('=')<0);
	}

	private void setList(List<User> list) {
		this.list = list;
	}

	private User getGetUserById() {
		return GetUserById;
	}

	private void setGetUserById(User getUserById) {
		GetUserById = getUserById;
	}

}
