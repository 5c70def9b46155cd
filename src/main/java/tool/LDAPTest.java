/*
 * A console tool that binds to an LDAP directory with simple authentication, then lets the user
 * search, add, modify or delete entries until they choose exit. main builds the JNDI environment.
 * The provider URL ends with a fixed base DN, so every name the operations build is relative to
 * that base. One DirContext is shared by all operations and closed after the loop. Each operation
 * reads its input line by line through getInput and prints failures instead of throwing, so the
 * menu keeps running after an error.
 */
package tool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPTest{

	public LDAPTest() {
		
	}

	public static void main(String[]args)
	{

		LDAPTest ldaptest = new LDAPTest();
		String root = "ou=ORG,ou=QGRJXY,o=Examplesoft,c=cn";
    	
		Hashtable env = new Hashtable();
    	env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, System.getProperty("ldaptest.url", "ldap://192.168.0.186:389/")+root);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, "cn=Manager,o=Examplesoft,c=cn");
		env.put(Context.SECURITY_CREDENTIALS, "secret");
		DirContext ctx = null;
		
 		try{
 			ctx = new InitialDirContext(env);
 			System.out.println("认证成功");
 
 			// 循环直到用户选择退出
 			for(int i =0;i<1;){
				System.out.println("choose operation type   (s).search  (a).add  (m).modify  (d)delete  (e).exit");
	 			String optiontype = ldaptest.getInput();
	 			if (optiontype.equals("s")){
	 				ldaptest.search(ctx);
	 			}else if(optiontype.equals("a")){
	 				ldaptest.add(ctx);
	 			}else if(optiontype.equals("m")){
	 				ldaptest.modify(ctx);
	 			}else if(optiontype.equals("d")){
	 				ldaptest.delete(ctx);
	 			}else if(optiontype.equals("e")){
					System.out.println("stoped...");
					break;
				}	
 			}

 		}catch(AuthenticationException e){
  			e.printStackTrace();
  			System.out.print("认证失败");
  		} catch (Exception e) {
			System.out.print("认证出错: ");
			e.printStackTrace();
		}
 		// ctx is still null when InitialDirContext threw, so it is closed only if the bind
 		// succeeded.
 		if (ctx != null){
			try{
				ctx.close();
			} catch (NamingException e){
				e.printStackTrace();
			}		
 		}
	}

	/**
	 * Attribute IDs that modify offers for replacement, in prompt order.
	 */
	public String[] arg = {"mail","telephoneNumber","sn"};
	public String getInput(){   
		   String temp="";
		   try {
		    BufferedReader bd = new BufferedReader(new InputStreamReader(System.in));   
		    temp = bd.readLine();
		   } catch (Exception e) {
		    System.out.println("Input Exception:"+e);
		   }
		   
		   if (temp.equals("")){
		    return "";   
		   }
		   return temp;  
		 }
	
	/**
	 * ONELEVEL_SCOPE matches only the direct children of the base DN. Choice "a" filters on ou and
	 * any other answer filters on cn. For example, input "Sales" with "a" gives the filter
	 * "ou=Sales".
	 */
	public void search(DirContext ctx){
		try {
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			System.out.print("what would you want to search:");
			String s = getInput();
			System.out.print("(a).in organization   (b).in ID");
			String optiontype = getInput();
			System.out.println("input = " + s);
			NamingEnumeration en ;
			if (optiontype.equals("a")){
				en = ctx.search("", "ou=" + s, constraints);
			}else {
				en = ctx.search("", "cn=" + s, constraints);
			}
			if (en == null) {
			    System.out.println("Have no NamingEnumeration.");
			}
			if(!en.hasMoreElements())
			    System.out.println("Have no element.");
			do {
				Object obj = en.nextElement();
				if (obj instanceof SearchResult) {
					SearchResult si = (SearchResult)obj;
				
					System.out.println("\tname: " + si.getName());
					Attributes attrs = si.getAttributes();
					if (attrs != null) {
						for (NamingEnumeration ae = attrs.getAll(); ae.hasMoreElements();) {
							Attribute attr = (Attribute)ae.next();
							String attrId = attr.getID();
							// The attribute ID is printed before each value, so a multi-valued
							// attribute shows one line per value. byte[] values are decoded with
							// the platform default charset.
							for (Enumeration vals = attr.getAll(); vals.hasMoreElements();) {
								System.out.print("\t\t" + attrId + ": ");
								Object o = vals.nextElement();
								if (o instanceof byte[]) {
									System.out.println(new String((byte[]) o));
								} else {
									System.out.println(o);
								}
							}
						}
					} else {
						System.out.println("\tNo attributes");
					}
				} else {
					System.out.println(obj);
				}

			
				System.out.println();
			} while (en != null && en.hasMoreElements());

		} catch (Exception e) {
			System.out.println("Exception in search():" + e);
		}
	}

	/**
	 * Creates the entry "cn=<name>,ou=<department>" under the base, for example "cn=alice,ou=IT".
	 * It takes a single objectclass value and sets both sn and cn to the entered name.
	 */
	public void add(DirContext ctx){
		try{
			
			System.out.println("This part will add  employee ");
  			
 			System.out.println("    Please input newUserName : ");
  			String newUserName=getInput();
  			System.out.println("    Please input objectclass : ");
  			String objclassSetStr=getInput();
 			System.out.println("Please input telephoneNumber : ");
  			String telephoneNumber=getInput();
 			System.out.println("           Please input mail : ");
  			String mail=getInput();
 			System.out.println("     Please input department : ");
  			String department=getInput();
  			
  	 		BasicAttributes attrs=new BasicAttributes();
  	 		BasicAttribute objclassSet= new BasicAttribute("objectclass");
 			objclassSet.add(objclassSetStr);
  			attrs.put(objclassSet); 		
  			attrs.put("sn",newUserName);  	 		
  			attrs.put("cn",newUserName);  	 		
  			attrs.put("telephoneNumber",telephoneNumber);  	 		
  			attrs.put("mail",mail);  	 		
 			ctx.createSubcontext("cn="+newUserName+",ou="+department,attrs);
 			System.out.println("add success...");
 		}  		
  		catch (Exception e) {
  			System.out.println("add failed...    Exception in add():" + e);
		}
	}

	/**
	 * Removes the entry named in the same "cn=…,ou=…" form that add uses.
	 */
	public void delete(DirContext ctx){
		try{
			System.out.println("Please input the UserName you want to delete : ");
  			String cn=getInput();
 			System.out.println("Which department : ");
 			String department=getInput();
 			ctx.destroySubcontext("cn="+cn+",ou="+department);
  			System.out.println("delete success...");
 		}  		catch (Exception e) {
  			System.out.println("delete failed...    Exception in delete():" + e);
		}	
	}

	/**
	 * An empty answer leaves that attribute untouched. Each non-empty answer is sent as its own
	 * REPLACE request, so replacements already made stay in place if a later one fails. The
	 * success message prints only when no request threw.
	 */
	public void modify(DirContext ctx){
		try{
			System.out.println("Please input the UserName you want to modify : ");
  			String account=getInput();
 			System.out.println("Which department : ");
 			String department=getInput();

			for (int i = 0;i<arg.length;i++){
				String temp = arg[i];
				System.out.println(temp+" : ");
  				String value=getInput();
  				if(!value.equals("")){
  	 				ModificationItem[] modificationItem = new ModificationItem[1];
  				modificationItem[0] =new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(temp, value));
  	 				//注意这里是修改参数
  	 				ctx.modifyAttributes("cn="+account+",ou="+department,modificationItem);
  				}
			}
 			System.out.println("modify success...");

  		} catch (Exception e) {
  			System.out.println("modify failed...    Exception in edit():" + e);
		}
	}
}
