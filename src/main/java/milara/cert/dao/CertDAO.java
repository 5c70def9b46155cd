/*
 * Loads directory entries under ou=CRL into a cached list of Cert objects and adds new entries
 * there. It also sets, deletes and reads the userPKCS12 attribute of person entries under
 * ou=people. Each constructor calls fillList once, and later calls do nothing because list is then
 * non-null. Attribute names are copied into Cert slots by their position in AttributeArgs. Every
 * method opens its own LDAPDBOperation and closes it with CloseCTX before returning.
 */
package milara.cert.dao;

import db.LDAPDBOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import milara.cert.model.Cert;

import tool.GetDate;

public class CertDAO {
	
	/**
	 * Null until fillList runs and non-null afterwards, even when the search returns nothing.
	 */
	public List<Cert> list = null;
	
	public static final String OU = "ou=CRL";

	public static String[] objectclass = new String[]{"inetOrgPerson"};
	public static int objectclass_length = CertDAO.objectclass.length;
	/**
	 * The array position is the Cert slot index: cn is 0, uid is 1, sn is 2 and labeledURI is 3.
	 */
	public static String[] AttributeArgs={"cn","uid","sn","labeledURI"};
	public static int AttributeArgs_length=CertDAO.AttributeArgs.length;
	
	/**
	 * Template flags, where 1 means the slot is still open. The template is cloned per entry so
	 * the first occurrence of each attribute wins.
	 */
	public static int[] AttributeStates={1,1,1,1};
	
	public CertDAO(){
		fillList("");
	}

	public CertDAO(String filter) {
		fillList(filter);
	}
	
	/**
	 * A null or empty filter becomes "cn=*". The local list shadows the field until it is assigned
	 * at the end.
	 */
	public void fillList(String filter){
		if(list == null){
			List list = new ArrayList();
			
			List ldapList = null;
			String Myfilter = "";
			if(filter == null || filter.equals("")){
				Myfilter = "cn=*";
			}else{
				Myfilter = filter;
			}
			
			LDAPDBOperation ldap = LDAPDBOperation.getInstance(OU);
			ldapList = ldap.search("", Myfilter);
			ldap.CloseCTX();
			
			if(ldapList!=null){
				int ldapList_size  = ldapList.size();
				Cert obj;
				String[][] node;
				int  node_length;
				int[] state;
				for(int i=0 ; i<ldapList_size ; i++){
					obj = new Cert();
					// Each search result is an array of name/value pairs. The loop below starts at
					// index 1, so pair 0 is never copied.
					node = (String[][])ldapList.get(i);
					node_length = node.length;
					state = CertDAO.AttributeStates.clone();
					for(int j=1 ; j<node_length ; j++){
						if(node[j][0].equals("objectclass")) continue;
						for(int l=0 ; l<AttributeArgs_length ; l++){
							// For example, an entry with two cn pairs sets slot 0 from the first
							// pair and clears state[0], so the second pair is ignored.
							if(state[l]==1 && node[j][0].equals(AttributeArgs[l])){
								obj.setValue(l, node[j][1]);
								state[l] = 0;
								break;
							}
						}
					}
					list.add(obj);
				}
			}				
			this.list = list;
		}
	}
	
	public List<Cert> getList(){
		if(list != null){
			return this.list;
		}
		return null;
	}
	/**
	 * Returns the entry whose first attribute equals the given serial number, or null
	 * @param serialNumber
	 * @return
	 */
	public Cert getCRLBySerialNumber(String serialNumber) {
		if(getList().size() > 0){
			Cert obj = new Cert();
			int list_size = getList().size();
			for(int i = 0; i<list_size; i++){
				obj = getList().get(i);
				// An entry whose slot is null throws NullPointerException on equals.
				if(obj.getValue(Cert.PRO_SERIALNUMBER).equals(serialNumber)){
					return obj;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Add a new CRL node
	 * @param obj Cert
	 * @return isSuccess
	 */
	public boolean create(Cert obj){
		// valid becomes false only if an objectclass value is blank. A null obj returns true with
		// nothing written.
		boolean valid = true;
		//To assemble a fixed attribute object


		if(obj != null){
			String node = "";
			for(int i=0 ; i<objectclass_length ; i++){
				if(objectclass[i].equals("")) valid = false;
				// Builds comma-separated name=value pairs, e.g.
				// "objectclass=inetOrgPerson,cn=A,uid=B,", followed by labeledURI with the current
				// time.
				node += "objectclass"+"="+objectclass[i]+",";
			}
			for(int k=0 ; k<AttributeArgs_length ; k++){
				// Null or empty Cert slots are skipped. A labeledURI set on obj is still written
				// in addition to the timestamp pair.
				if(obj.getValue(k)==null || obj.getValue(k).equals("")) continue;
				node += AttributeArgs[k]+"="+obj.getValue(k)+",";
			}
					
			Date date =new Date();
			//Formatting time to save to ldap dataBase
			String datetime = GetDate.getDateTimeStr(date);
			
			node += "labeledURI"+"="+datetime+",";

			if(valid){
				// Drops the trailing comma.
				node = node.substring( 0,node.length()-1 );

				LDAPDBOperation ldap = LDAPDBOperation.getInstance(OU);
				valid = ldap.add(node, true);
				ldap.CloseCTX();
			}
			
						
			return valid;
		}
		return valid;
	}
	
	
	/**
	 * Marks the user's userPKCS12 attribute as applying offline
	 * @param UserId
	 * @return result
	 */
	public boolean createOfflineApplicateCert(String UserId){
		boolean ret = false;
		LDAPDBOperation ldap = LDAPDBOperation.getInstance("ou=people");
		// A null or empty DN means no matching user. The method then returns false, and the
		// connection is still closed.
		String nodes = ldap.getDnByUserId(UserId);
		if(nodes != null && !nodes.equals("")){
			// The attribute target is the DN with ",userPKCS12" appended. The marker bytes use the
			// platform default charset.
			ret = ldap.userPKCS12(nodes+",userPKCS12","APPLYINGOFFLINE".getBytes());
		}
		ldap.CloseCTX();
		return ret;
	}
	
	/**
	 * Marks the user's userPKCS12 attribute as applying offline with identity checked
	 * @param UserId
	 * @return result
	 */
	public boolean createOfflineApplicateCertUserIdentiyChecked(String UserId){
		boolean ret = false;
		LDAPDBOperation ldap = LDAPDBOperation.getInstance("ou=people");
		String nodes = ldap.getDnByUserId(UserId);
		if(nodes != null && !nodes.equals("")){
			ret = ldap.userPKCS12(nodes+",userPKCS12","APPLYINGOFFLINEIDENTITYCHECKED".getBytes());
		}
		ldap.CloseCTX();
		return ret;
	}
	
	/**
	 * Remove userPKCS12 node from ldap db 
	 * @param UserId
	 * @return result
	 */
	public boolean deleteUserApplicateCert(String UserId){
		boolean ret = false;
		LDAPDBOperation ldap = LDAPDBOperation.getInstance("ou=people");
		String nodes = ldap.getDnByUserId(UserId);
		if(nodes != null && !nodes.equals("")){
			// Removes the whole userPKCS12 attribute from the user's entry.
			ret = ldap.deleteAttributes(nodes, "userPKCS12");
		}
		ldap.CloseCTX();
		return ret;
	}

	
	public String getUserCertStrFromUserPKCS12(String userId) {
		LDAPDBOperation ldap = LDAPDBOperation.getInstance("ou=people");
		// The result is returned as given, with no null or empty check.
		String ret = ldap.getUidsCertificate(userId);
		ldap.CloseCTX();
		return ret;
	}
}
