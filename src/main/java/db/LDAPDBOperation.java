/*
 * Wraps a JNDI directory context to read and change entries in an LDAP directory that
 * DBOConnection describes. Static factory methods open connections: two shared ones bound with the
 * configured root credentials, one per-call connection under a sub-base, and per-user connections
 * cached by login and password. Instance methods then search, add, delete, modify and rename
 * entries, and test or read user attributes through the context held in ctx. Node arguments are
 * comma-joined name=value pairs that the methods split apart to build distinguished names and
 * attribute lists. A static cache keyed by search filter is cleared after every add, modify and
 * initAttributeValue call.
 */
package db;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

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

public class LDAPDBOperation {  
	/**
	 * The open directory context for this instance; it stays null when the bind fails, and every
	 * operation reads it through getCtx().
	 */
	private DirContext ctx = null;
	/**
	 * Two shared instances: ldap is bound to the configured search base, impldap to the bare host
	 * and port.
	 */
	private static LDAPDBOperation ldap = null, impldap = null;
	/**
	 * Per-user connections keyed by loginDN + "_" + loginPassword, so a second call with the same
	 * pair reuses the first bind.
	 */
	private static Hashtable userlogin_ldap_connects = new Hashtable();
	/**
	 * Search results keyed by filter string; search() answers from here when the filter is
	 * present, and every successful write clears it.
	 */
	private static Hashtable userinfoHashtable = new Hashtable();
	
	/**
	 * Returns the shared connection, building it when there is none or when its earlier bind left
	 * ctx null, so a failed bind is retried on the next call. The provider URL is
	 * host:port/searchbase, so names passed to later calls are relative to that base.
	 */
	public static LDAPDBOperation getInstance(){
		if (ldap == null || ldap.getCtx() == null) {		
			ldap = new LDAPDBOperation();
			DBOConnection dboconnection = DBOConnection.getInstance();
			
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, dboconnection.getLdap_driver());
			env.put(Context.PROVIDER_URL, dboconnection.getLdap_host() + ":" + dboconnection.getLdap_port() + "/"+dboconnection.getLdap_searchbase());
			env.put(Context.SECURITY_AUTHENTICATION, dboconnection.getLdap_authentication());
			env.put(Context.SECURITY_PRINCIPAL, dboconnection.getLdap_rootdn());
			env.put(Context.SECURITY_CREDENTIALS, dboconnection.getLdap_password());
	
			try {
				ldap.setCtx(new InitialDirContext(env));
			} catch (AuthenticationException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return ldap;
	}
	  /**
	   * Like getInstance() but the provider URL has no search base, so names given to this
	   * instance must be complete from the directory root.
	   */
	  public static LDAPDBOperation getImpInstance(){
		   if (impldap == null || impldap.getCtx() == null) {  
			   impldap = new LDAPDBOperation();  
			   DBOConnection dboconnection = DBOConnection.getInstance(); 
			   Hashtable env = new Hashtable();  
			   env.put(Context.INITIAL_CONTEXT_FACTORY, dboconnection.getLdap_driver());  
			   env.put(Context.PROVIDER_URL, dboconnection.getLdap_host() + ":"
					   + dboconnection.getLdap_port()); 
			   env.put(Context.SECURITY_AUTHENTICATION, dboconnection.getLdap_authentication());  
			   env.put(Context.SECURITY_PRINCIPAL, dboconnection.getLdap_rootdn());  
			   env.put(Context.SECURITY_CREDENTIALS, dboconnection.getLdap_password());  
			   try{   
				   impldap.setCtx(new InitialDirContext(env));  
			   }catch (AuthenticationException e){      
				   e.printStackTrace();  
			   }catch (Exception e){  
				   e.printStackTrace();    
			   }  
		   }  
		   return impldap;  
	  }
	/**
	 * Builds a new, uncached connection whose base is searchbase placed in front of the configured
	 * base; for example "ou=staff" gives host:port/ou=staff,<base>. It returns null when the bind
	 * fails, so callers must check the result.
	 */
	public static LDAPDBOperation getInstance(String searchbase){
		LDAPDBOperation ldapdboperation = new LDAPDBOperation();
		DBOConnection dboconnection = DBOConnection.getInstance();

		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, dboconnection.getLdap_driver());
		env.put(Context.PROVIDER_URL, dboconnection.getLdap_host() + ":" + dboconnection.getLdap_port() + "/" + searchbase+","+dboconnection.getLdap_searchbase() );
		env.put(Context.SECURITY_AUTHENTICATION, dboconnection.getLdap_authentication());
		env.put(Context.SECURITY_PRINCIPAL, dboconnection.getLdap_rootdn());
		env.put(Context.SECURITY_CREDENTIALS, dboconnection.getLdap_password());

		try {
			ldapdboperation.setCtx(new InitialDirContext(env));
			return ldapdboperation;
		} catch (AuthenticationException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Binds as the given user rather than the root DN. The first success for a DN and password
	 * pair is cached and returned on later calls. On failure nothing is stored, so the final
	 * lookup returns null.
	 */
	public static LDAPDBOperation getInstance(String loginDN, String loginPassword){
		if(userlogin_ldap_connects.get(loginDN+"_"+loginPassword) == null){
			LDAPDBOperation ldapdboperation = new LDAPDBOperation();
			DBOConnection dboconnection = DBOConnection.getInstance();
	
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, dboconnection.getLdap_driver());
			env.put(Context.PROVIDER_URL, dboconnection.getLdap_host() + ":" + dboconnection.getLdap_port() + "/"+dboconnection.getLdap_searchbase());
			env.put(Context.SECURITY_AUTHENTICATION, dboconnection.getLdap_authentication());
			env.put(Context.SECURITY_PRINCIPAL, loginDN);
			env.put(Context.SECURITY_CREDENTIALS, loginPassword);
	
			try {
				ldapdboperation.setCtx(new InitialDirContext(env));
				userlogin_ldap_connects.put(loginDN+"_"+loginPassword, ldapdboperation);
				return ldapdboperation;
			} catch (AuthenticationException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return (LDAPDBOperation)userlogin_ldap_connects.get(loginDN+"_"+loginPassword);
	}
	  /**
	   * Runs a one-level search under ou and returns one String[][] per match. Row 0 holds the
	   * entry's relative name in slot 0, and each later row holds an attribute id followed by all
	   * of its values; byte[] values are turned into text with the platform charset. For example,
	   * a hit with cn=u1 and mail=m1 gives {{"cn=u1",null},{"cn","u1"},{"mail","m1"}}. When
	   * nothing matches, next() throws, the catch prints the error, and an empty list comes back.
	   */
	  public List search(String ou, String filter){ 
		  	if(userinfoHashtable.get(filter)==null){
			  List resultlist = new ArrayList();  
			  try {  
				  SearchControls constraints = new SearchControls();  
				  constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);  
				  NamingEnumeration en = getCtx().search(ou, filter, constraints);  
				  if(en == null){
					  System.out.println("Have no NamingEnumeration.");
				  }
				  if(!en.hasMoreElements())
					  System.out.println("Have no element.");
				  do {  
					  List list = new ArrayList();  
					  SearchResult si = (SearchResult)en.next();
					  // The second slot stays null; it only gives row 0 the same shape as the
					  // attribute rows.
					  String[] nodeTop = new String[2]; 
					  nodeTop[0] = si.getName();
					  list.add(0, nodeTop);
					  Attributes attrs = si.getAttributes();
					  if(attrs != null){ //querying an attribute for one person
						  // i starts at 1 because slot 0 already holds the entry name.
						  int i = 1;  
						  for(NamingEnumeration ae = attrs.getAll(); ae.hasMoreElements();i++){
							  Attribute attr = (Attribute)ae.next();  
							  // Sized one larger than the value count so that slot 0 can hold the
							  // attribute id.
							  String[] attrib = new String[attr.size()+1];
							  String AttributeName = attr.getID();
							  attrib[0] = AttributeName;
							  int j = 1;
							  for(Enumeration vals = attr.getAll();vals.hasMoreElements(); j++){
								 Object o = vals.nextElement();
								 String AttributeValue = "";
								 if(o instanceof byte[]){
								 	AttributeValue = new String((byte[])o);
								 }else {  
									 AttributeValue = (String)o;
								 }
								 attrib[j] = AttributeValue;
							  }
							  list.add(i, attrib);  
						  }
					  }
					  int list_size = list.size();
					  // The inner arrays allocated here are replaced by the rows taken from list,
					  // so rows keep their own lengths.
					  String[][] attribs = new String[list_size][2];
					  for(int index=0; index<list_size; index++){
						  attribs[index] = (String[])list.get(index);
					  }
					  resultlist.add(attribs);  
				  } while (en != null && en.hasMoreElements());  
			  } catch (Exception e) {  
				 System.out.println("Exception in search():"+e);   
			  }
			  if (resultlist == null){  
				  return null;
			  }
			  return resultlist; 
		  	}
		  	else
		  		return (List)userinfoHashtable.get(filter);  
	  }
	
	/**
	 * Creates an entry from a comma-joined pair list and returns true only when at least one
	 * objectclass pair is present. A userPassword value is stored hashed. Values cannot contain
	 * commas or equals signs, since a pair that does not split into exactly two parts makes the
	 * method return false. The name of the new entry is built from the cn and ou pairs only.
	 */
	public boolean add(String node, boolean leaf){
		String[] contents = node.split(",");  //cn=newtestusers,ou=adminusers,DC=example,DC=com
		try{  
			BasicAttributes attrs = new BasicAttributes();
			BasicAttribute objclassSet = new BasicAttribute("objectclass");
			String[] content = new String[2];
			String filter = "";
			String temp = "";
			boolean haveobjectclass = false;
			boolean oneOU = true;
			for (int i = 0; i < contents.length; i++) {  
				content = contents[i].split("=");  //cn,newtestusers
				if (content.length != 2){
					return false;
				}
				if(content[0].equals("objectclass")){
					objclassSet.add(content[1]);
					haveobjectclass = true;
				}else if(content[0].equals("cn")){
					// Each cn is both stored as an attribute and added to the entry's name.
					attrs.put(content[0], content[1]);
					filter += (content[0] + "=" + content[1] + ",");
				}else if(content[0].equals("uid")){
					attrs.put(content[0], content[1]);
				}else if(content[0].equals("ou")){
					// All ou pairs are gathered in the order given. A non-leaf entry stores only
					// the first ou as its own attribute, because that ou names the entry itself.
					temp += (content[0] + "=" + content[1] + ",");
					if(!leaf && oneOU){
						attrs.put(content[0], content[1]);
						oneOU = false;
					}
				}
				else if(content[0].equals("userPassword")){
					attrs.put(content[0], SHA(content[1]));
				}else{
					attrs.put(content[0], content[1]);
				}
			}
			// Example: for a leaf, "cn=u1,ou=staff,objectclass=person" gives "cn=u1,ou=staff". For
			// a non-leaf, "ou=sales,ou=staff,objectclass=organizationalUnit" gives just
			// "ou=sales", which is then created directly under the context base.
			if(leaf){
				filter += temp;//puts all together
			}else{
				filter = temp.split(",")[0] + ",";//makes the ou the front part
			}
			filter = filter.substring(0, filter.length()-1);//eliminates last comma
			if(haveobjectclass){
				attrs.put(objclassSet);  
				getCtx().createSubcontext(filter, attrs);  
				// The new entry could change any cached search, so the whole cache is dropped.
				userinfoHashtable.clear();
				return true;
			}else 
				return false;
		}catch(Exception e){  
			System.out.println("add failed...    Exception in add():"+e);  
			return false;
		} 
	}
	/**
	 * filter is the entry name relative to the context base; any failure, such as a missing entry
	 * or one that still has children, is printed and reported as false.
	 */
	public boolean delete(String filter){ 
		try{  
			getCtx().destroySubcontext(filter);  
			return true;
		}catch(Exception e){  
			System.out.println("delete failed...    Exception in delete():"+e);  
			return false;
		}  
	}  
	/**
	 * Updates attributes of the entry named by the cn and ou pairs in node. Every other pair
	 * except objectclass is a change. The entry is looked up with search(), and each change
	 * becomes a REPLACE when the entry already has that attribute id and an ADD otherwise.
	 * userPassword values are hashed first. Example: "cn=u1,ou=staff,mail=m1,sn=X" on an entry
	 * that has mail but no sn replaces mail, adds sn, and targets "cn=u1,ou=staff".
	 */
	public boolean modify(String node){ 
		String newAttributes = "";
		String oldAttributes = "";
		String[] contents = node.split(",");  
		String[] content = new String[2];
		String filternode = "";
		String searchfilter = "";
		String oufilter = "";
		String filter = "";
		String temp = "";
		int attributslength = 0, newattributeslength = 0;
		try{  
			for (int i = 0; i < contents.length; i++) {  
				content = contents[i].split("=");  
				if(content[0].equals("cn")){
					filter = content[0] + "=" + content[1] + ",";
				}else if(content[0].equals("ou")){
					temp += content[0] + "=" + content[1] + ",";
				}else if(!content[0].equals("objectclass")){
					attributslength++;
					filternode += contents[i]+",";
				}
			}
			// A node with no cn pair leaves filter empty, so this substring throws and the method
			// returns false.
			searchfilter = filter.substring(0, filter.length()-1);
			if(temp.length()>0)
			oufilter = temp.substring(0, temp.length()-1);
			List oldNodeList = new ArrayList();
			oldNodeList = search(oufilter, searchfilter);
			contents = filternode.split(",");
			if(oldNodeList != null){
				// Only the first search hit is compared; if the search finds nothing, get(0)
				// throws and the method returns false.
				String[][] oldNodeValue = (String[][])(oldNodeList.get(0));
				for (int newIndex = 0, contents_length = contents.length; newIndex < contents_length; newIndex++) {
					boolean notFound = true;
					// Row 0 is the entry name, so the attribute rows start at index 1.
					for(int oldIndex =1, oldNodeValue_length = oldNodeValue.length; oldIndex < oldNodeValue_length; oldIndex++){
						if(contents[newIndex].split("=")[0].equals(oldNodeValue[oldIndex][0])){
							notFound = false;
							break;
						}
					}
					if(notFound){
						newAttributes += (contents[newIndex].split("=")[0] + "=" + contents[newIndex].split("=")[1] + ",");
					}else{
						oldAttributes += (contents[newIndex].split("=")[0] + "=" + contents[newIndex].split("=")[1] + ",");
					}
				}
			}
			if(!newAttributes.equals("")){
				newattributeslength = newAttributes.split(",").length;
			}
			// Slots are filled in two groups: existing attributes first, then the newly added ones
			// from index middleOfLength on, so the two counts together must equal attributslength.
			ModificationItem[] mod = new ModificationItem[attributslength];
			int middleOfLength = attributslength - newattributeslength;
			for(int k = 0; k < middleOfLength; k++){
				contents = oldAttributes.split(",");
				content = contents[k].split("=");
				if(content[0].equals("userPassword"))
					content[1]=SHA(content[1]);
				mod[k] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(content[0], content[1]));
			}
			if(newattributeslength > 0)
			for(int kk = 0; kk < newattributeslength; kk++){
				contents = newAttributes.split(",");
				content = contents[kk].split("=");
				if(content[0].equals("userPassword"))
					content[1]=SHA(content[1]);
				mod[kk+middleOfLength] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(content[0], content[1]));
			}
			
			// The cn pair comes first and the ou pairs follow, giving the entry name relative to
			// the context base.
			filter += temp;
			filter = filter.substring(0, filter.length()-1);
			getCtx().modifyAttributes(filter, mod); 
			userinfoHashtable.clear();
			return true;
		}   
		catch(Exception e){  
			e.printStackTrace();
			return false;
		} 
	}  
	/**
	 * node[0] is the entry's naming pair and ou is its parent, so the target is
	 * node[0][0]=node[0][1],ou. Each row of node becomes an ADD when the first search hit lacks
	 * that attribute id and a REPLACE otherwise. Because node[0] is a row too, the naming
	 * attribute is written back with the same value.
	 */
	public boolean initAttributeValue(String[][] node, String ou){ 
		String[][] contents = node;  
		int attributslength = node.length;
		int[] newOrold = new int[attributslength];
		for (int index=0; index<attributslength; index++){
			newOrold[index] = 0;
		}
		try{  
			List oldNodeList = new ArrayList();
			// An empty result makes get(0) throw, and the catch returns false.
			oldNodeList = search(ou, node[0][0]+"="+node[0][1]);
			if(oldNodeList != null){
				String[][] oldNodeValue = (String[][])(oldNodeList.get(0));
				for (int newIndex = 0, contents_length = contents.length; newIndex < contents_length; newIndex++) {
					boolean notFound = true;
					for(int oldIndex =1, oldNodeValue_length = oldNodeValue.length; oldIndex < oldNodeValue_length; oldIndex++){
						// There is no break here, so the scan keeps going after a match; the flag
						// only changes from true to false.
						if(contents[newIndex][0].equals(oldNodeValue[oldIndex][0])){
							notFound = false;
						}
					}
					if(notFound){
						newOrold[newIndex] = 1;
					}
				}
			}
			ModificationItem[] mod = new ModificationItem[attributslength];
			for(int k = 0; k < attributslength; k++){
				if(newOrold[k] > 0)
					mod[k] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(contents[k][0], contents[k][1]));
				else
					mod[k] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(contents[k][0], contents[k][1]));
			}
			getCtx().modifyAttributes(node[0][0]+"="+node[0][1] + "," + ou, mod);
			userinfoHashtable.clear();
			return true; 
		}   
		catch(Exception e){  
			System.out.println("modify failed...    Exception in edit():"+e);  
			return false;
		} 
	}  
	/**
	 * node[0][0] alone is used as the entry name, and node[1] gives the attribute id and its
	 * single new value, which replaces all old values.
	 */
	public boolean modifyExistAttributeValue(String[][] node, String ou){ 
		try{  
			ModificationItem[] mod = new ModificationItem[1];
            mod[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(node[1][0],node[1][1]));
            getCtx().modifyAttributes(node[0][0], mod);                  
			return true;
		}   
		catch(Exception e){  
			System.out.println("modify failed...    Exception in edit():"+e);  
			return false;
		} 
	}  
	/**
	 * NameValue is split on "=", so a value that contains "=" keeps only the part before the
	 * second "=".
	 */
	public boolean modifyExistAttributeValue(String node, String NameValue){ 
		String[] Content = NameValue.split("=");
		try{  
			ModificationItem[] mod = new ModificationItem[1];
            mod[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(Content[0], Content[1]));
            getCtx().modifyAttributes(node, mod);                  
			return true;
		}   
		catch(Exception e){  
			System.out.println("modify failed...    Exception in edit():"+e);  
			return false;
		} 
	}  
	  
	/**
	 * Removes every value of AttributeName from the entry; a missing attribute or entry makes the
	 * server reject it, which is reported as false.
	 */
	public boolean deleteAttributes(String node, String AttributeName){
		try{  
			ModificationItem[] mod = new ModificationItem[1];
                mod[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(AttributeName));
                getCtx().modifyAttributes(node, mod);                  
			return true;
		}   
		catch(Exception e){  
			System.out.println("delete Attribute failed...    Exception in edit():"+e);
			return false;
		} 
	}  
  
	/**
	 * Both values get the same prefix, so with leaf true, rename("u1","u2",true) moves cn=u1 to
	 * cn=u2 under the context base. Failures are only printed, so the caller gets no signal.
	 */
	public void rename(String oldValue, String newValue, boolean leaf){  
		String attrID = "";
		if(leaf)
	        attrID = "cn=";
		else
	        attrID = "ou=";
		try { 
		    getCtx().rename(attrID+oldValue,attrID+newValue);  
		} catch (NamingException e) {  
		    System.out.println(e.toString());   
		}  
	}
	/**
	 * Searches the whole subtree for cn equal to userId. Passing it as a filter argument lets JNDI
	 * escape filter characters in it. The relative name of the first hit is returned, or an empty
	 * string when none is found or the search fails.
	 */
	public String getDnByUserId(String userId){
		String DN = "";
		try{  
			SearchControls constraints = new SearchControls();  
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);  
			NamingEnumeration en = getCtx().search("", "cn={0}", new Object[]{userId}, constraints);   
			if(en != null && en.hasMoreElements()){
				  SearchResult si = (SearchResult)en.next();
				  DN = si.getName();
			}
		}catch (Exception e) {  
			 e.printStackTrace();
		}
		return DN;
	}
	/**
	 * Searches the subtree under ou and returns one String[] per match: slot 0 is the relative
	 * name and the rest are that entry's ou values in the order they are read. As in search(), an
	 * empty result ends in a caught exception and an empty list.
	 */
	public List searchbranch(String ou, String filter){ 
		
		List resultlist = new ArrayList();  
		try {  
			SearchControls constraints = new SearchControls();  
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);  
			NamingEnumeration en = getCtx().search(ou, filter, constraints);   
		
			do {  
				List list = new ArrayList();  
				SearchResult si = (SearchResult)en.next();
				String nodeTop = si.getName();
				list.add(0, nodeTop);
				Attributes attrs = si.getAttributes();
				if(attrs != null){ //collects only the ou values of each entry
				  for(NamingEnumeration ae = attrs.getAll(); ae.hasMoreElements();){
					  Attribute attr = (Attribute)ae.next();  
					  String attrId = attr.getID();
					  int j = 1;
					  for(Enumeration vals = attr.getAll();vals.hasMoreElements(); ){
					  	// Any attribute other than ou is skipped before a value is read.
					  	if(!attrId.equals("ou"))
					  		break;
						 Object o = vals.nextElement();
						 String AttributeValue = "";
						 if(o instanceof byte[]){
							 AttributeValue = new String((byte[])o);
						  }else {  
							  AttributeValue = (String)o;
						  }
						 list.add(j, AttributeValue);
						 j++;
					  }
				  }
				}
				String[] attribs = new String[list.size()];
				for(int index=0; index<list.size(); index++){
					attribs[index] = (String)list.get(index);
				}
				resultlist.add(attribs);  
			} while (en != null && en.hasMoreElements());  
		} catch (Exception e) {  
			System.out.println("Exception in searchbranch():"+e);   
		}
		if (resultlist == null){  
			return null;   
		} 
		return resultlist; 
	}
	/**
	 * Writes a binary value to the entry named by the cn and ou pairs. The last element of node is
	 * the attribute id, for example "cn=u1,ou=staff,userPKCS12". The write is an ADD when the
	 * first search hit lacks that attribute and a REPLACE when it has it.
	 */
	public boolean userPKCS12(String node, byte[] userPKCS12Encode){ 
		String[] contents = node.split(",");  
		String searchfilter = "";
		String[] content = new String[2];
		String oufilter = "";
		String filter = "";
		String temp = "";
		String userPKCS12 = "";
		int attributslength = 1;
		try{  
			// the last element of node names the attribute to write
			for (int i = 0, contents_length = contents.length; i < contents_length-1; i++) {  
				content = contents[i].split("=");  
				if(content[0].equals("cn")){
					filter = content[0] + "=" + content[1] + ",";
				}else if(content[0].equals("ou")){
					temp += content[0] + "=" + content[1] + ",";
				}
			}
			searchfilter = filter.substring(0, filter.length()-1);
			if(!temp.equals(""))
			oufilter = temp.substring(0, temp.length()-1);
			List oldNodeList = new ArrayList();
			oldNodeList = search(oufilter, searchfilter);
			// The attribute id is always the final comma-separated element, whatever the pairs
			// before it contain.
			userPKCS12 = contents[contents.length-1];
			ModificationItem[] mod = new ModificationItem[attributslength];
			if(oldNodeList != null){
				String[][] oldNodeValue = (String[][])(oldNodeList.get(0));
				boolean notFound = true;
				for(int valueIndex =1, oldNodeValue_length = oldNodeValue.length; valueIndex < oldNodeValue_length; valueIndex++){
					if(userPKCS12.equals(oldNodeValue[valueIndex][0])){
						notFound = false;
						break;
					}
				}
				if(notFound){
					mod[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(userPKCS12, userPKCS12Encode));
				}else{
					mod[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(userPKCS12, userPKCS12Encode));
				}
			}
			
			filter += temp;
			filter = filter.substring(0, filter.length()-1);
			getCtx().modifyAttributes(filter, mod); 
			
			return true;
		}   
		catch(Exception e){  
			System.out.println("modify failed...    Exception in edit():"+e);  
			return false;
		} 
	}  

	  /**
	   * Returns "{SHA}" followed by the Base64 digest of the password's platform-charset bytes.
	   * The algorithm comes from the SHA.algorithm system property and defaults to "SHA". An empty
	   * password gives the text "null", and a digest failure gives an empty string.
	   */
	  private String SHA(String password){
			String algorithm = "";
	        if(password.trim() == null || password.equals("")){
	        	return "null";
	        }else {
				try{
					algorithm = System.getProperty("SHA.algorithm", "SHA");
		
					MessageDigest messagedigest = MessageDigest.getInstance(algorithm);
		
					byte bytes[] = password.getBytes();
					messagedigest.update(bytes);
		
					byte hash[] = messagedigest.digest();
					
					return "{SHA}"+Base64.encode(hash).trim();
				}catch (Exception e){
						e.printStackTrace();
					return "";
				}
		  }
	        
	}
	  /**
	   * Finds every entry whose uid equals the argument anywhere in the subtree. It fetches only
	   * the named attribute and compares each byte[] value with the given bytes using
	   * Arrays.equals. The result becomes true on the first equal value. Reaching a non-binary
	   * value, or an entry without the attribute, returns the result found so far.
	   */
	  public boolean CheckUidsAttribute(String uid, String attributename, byte[] attribute){
			boolean match = false;
			try{  
				SearchControls constraints = new SearchControls();  
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);  
				NamingEnumeration en = getCtx().search("", "uid={0}", new Object[]{uid}, constraints);   
				if(en == null){
					System.out.println("Have no NamingEnumeration.");
					return match;
				}
				if(!en.hasMoreElements()){
					System.out.println("Have no element.");
					return match;
				}
				do {  
					SearchResult si = (SearchResult)en.next();
					String dn = si.getName();
					String[] attrib = {attributename};
					Attributes attrs = getCtx().getAttributes(dn,attrib);
					if(attrs == null)  
					{   
						System.out.println("\tNo attributes");   
						match = false;
						return match;
					}   
					for(int i = 0, attrib_length = attrib.length; i < attrib_length; i++)   
					{   
						Attribute attr = attrs.get(attrib[i]);   
						if(attr ==null) 
							return match;  
						for(Enumeration vals = attr.getAll();vals.hasMoreElements();)    
						{
							Object element = vals.nextElement();
							if(element instanceof byte[]){
								if(Arrays.equals((byte[])element, attribute)){
									match = true;
									break;
								}
							}else
								return match;
						}
					}   
				} while (en != null && en.hasMoreElements());  
			} catch (Exception e) {  
				System.out.println("Exception in search():"+e);   
			}
		return match; 
	  }
	  
	  /**
	   * Checks only the first entry found for the uid and returns true when that entry has the
	   * named attribute with at least one value.
	   */
	  public boolean CheckUidsAttribute(String uid, String attributename){
			boolean match = false;
			try{  
				SearchControls constraints = new SearchControls();  
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);  
				NamingEnumeration en = getCtx().search("", "uid={0}", new Object[]{uid}, constraints);   
				if(en == null){
					System.out.println("Have no NamingEnumeration.");
					return match;
				}
				if(!en.hasMoreElements()){
					System.out.println("Have no element.");
					return match;
				}
					if(en != null && en.hasMoreElements()){
						SearchResult si = (SearchResult)en.next();
						String dn = si.getName();
						String[] attrib = {attributename};
						Attributes attrs = getCtx().getAttributes(dn,attrib);
						if(attrs == null || attrs.size() == 0)  
						{   
							System.out.println("\tNo attributes");   
							return match;
						}
						else
							match = true;
					}else
						return match;
			} catch (Exception e) {  
				System.out.println("Exception in search():"+e);   
			}
			return match; 
	  }
	  /**
	   * Returns true when at least one entry in the subtree has this uid; no attributes are read.
	   */
	  public boolean CheckHaveAttribute(String uid){
			boolean match = false;
			try{  
				SearchControls constraints = new SearchControls();  
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);  
				NamingEnumeration en = getCtx().search("", "uid={0}", new Object[]{uid}, constraints);   
				if(en == null){
					System.out.println("Have no NamingEnumeration.");
					return match;
				}
				if(!en.hasMoreElements()){
					return match;
				}else{
					System.out.println("Have no element.");
					match = true;
				}
			} catch (Exception e) {  
				System.out.println("Exception in search():"+e);   
			}
			return match; 
	  }
	  /**
	   * Looks up the first entry whose cn equals uid and returns the first userPKCS12 value as
	   * text, decoding byte[] values with the platform charset. It returns null when there is no
	   * entry, no attribute, or any failure.
	   */
	  public String getUidsCertificate(String uid){
			Object attributevale = "";
			try{  
				SearchControls constraints = new SearchControls();  
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);  
				NamingEnumeration en = getCtx().search("", "cn={0}", new Object[]{uid}, constraints);   
				if(en == null){
					System.out.println("Have no NamingEnumeration.");
					return null;
				}
				if(!en.hasMoreElements()){
					System.out.println("Have no element.");
					return null;
				}
					if(en != null && en.hasMoreElements()){
						SearchResult si = (SearchResult)en.next();
						String dn = si.getName();
						String[] attrib = {"userPKCS12"};
						Attributes attrs = getCtx().getAttributes(dn,attrib);
						if(attrs == null)  
						{   
							System.out.println("\tNo attributes");   
							return null;
						}
						else{
							Attribute attr = attrs.get(attrib[0]);
							if(attr ==null) 
								return null;
							Enumeration vals = attr.getAll();
							attributevale = vals.nextElement();
							if(attributevale instanceof byte[]){
								return new String((byte[])attributevale);
							}else
								return (String)attributevale;
						}
					}else
						return null;
			} catch (Exception e) {  
				System.out.println("Exception in search():"+e);   
				return null;
			}
	  }
   /**
    * Closes this instance's context. The shared search cache is cleared only once it holds more
    * than 20 filters.
    */
   public void CloseCTX(){
	   if(userinfoHashtable.size()>20)
		   userinfoHashtable.clear();
	   if(getCtx()!=null)
		   try {
			   getCtx().close();
		   } catch (NamingException e) {
			   e.printStackTrace();
		   }
   }
   /**
    * Empties the per-user connection cache without closing the cached contexts.
    */
   public static void destroyed(){
	   userlogin_ldap_connects.clear();
   }
/**
 * @return the ctx
 */
public DirContext getCtx() {
	return ctx;
}
/**
 * @param ctx the ctx to set
 */
public void setCtx(DirContext ctx) {
	this.ctx = ctx;
}
}
