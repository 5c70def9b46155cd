/*
 * Writes a person entry into an LDAP directory through JNDI. The constructor opens, or reuses, one
 * directory context that every instance shares. exchange then tries to create the entry and, if
 * creating throws, replaces its attributes instead. The entry is given as rows of {attribute name,
 * value}: the first row forms the relative name, which is joined with the organizational unit from
 * setOu, so setOu should be called before exchange. The shared context stays open until CloseCTX
 * closes and clears it, after which the next constructor opens a new one.
 */
package dataexchange.ldap;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

/**
 * 輸入的node陣列長度與欄位總和相等
 * 說明: 使用此元件需要提供一個node的方陣, 形式為 String[][] node = {{字段名稱_1,值},{字段名稱_2,值},...,{字段名稱_n,值}};
 *       需要提供 LDAP的 initctx, authentication, MGR_DN, SEARCHBASE, MGR_PW
 */

public class ExchangeLDAP {
	
	private static String INITCTX = "";
	private static String AUTHENTICATION="";
	private static String MGR_DN = "";
	private static String SEARCHBASE = "";
	private static String HOSTIP = "";
	private static String MGR_PW = "";
	/**
	 * Shared by all instances; null means no usable connection, because none was opened yet, the
	 * last open failed, or CloseCTX ran.
	 */
	private static DirContext ctx = null;
	private String ou = "";
	private static String org = "inetOrgPerson";
	/**
	 * True once this instance has a connection, whether newly opened or reused; stays false if
	 * opening failed.
	 */
	private boolean flag = false;
	
	public boolean isFlag(){
		return this.flag;
	}
	public ExchangeLDAP(final String driver, final String host_port,
			final String authentication, final String searchbase,
			final String manager, final String password) {
		// The context is reused only when it exists and driver, host_port, searchbase and manager
		// all match the last open; authentication and password are not compared, so a changed
		// password alone does not reopen it.
		if (ctx == null
				|| !(INITCTX.equals(driver) && HOSTIP.equals(host_port)
						&& SEARCHBASE.equals(searchbase) && MGR_DN
							.equals(manager))) {

			INITCTX = driver;
			AUTHENTICATION = authentication;
			MGR_DN = manager;
			SEARCHBASE = searchbase;
			HOSTIP = host_port;
			MGR_PW = password;

			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put(Context.INITIAL_CONTEXT_FACTORY, INITCTX);
			// host_port and searchbase are concatenated with no separator, so any slash between
			// them must be part of one of the two values.
			env.put(Context.PROVIDER_URL, HOSTIP + SEARCHBASE);
			env.put(Context.SECURITY_AUTHENTICATION, AUTHENTICATION);
			env.put(Context.SECURITY_PRINCIPAL, MGR_DN);
			env.put(Context.SECURITY_CREDENTIALS, MGR_PW);

			try {
				ctx = new InitialDirContext(env);
				flag=true;
			} catch (AuthenticationException e) {
				// Clearing the context on failure makes the next constructor call retry instead of
				// reusing it.
				ctx = null;
				e.printStackTrace();
			} catch (Exception e) {
				ctx = null;
				e.printStackTrace();
			}
		} else {			
			flag=true;			
		}
	}

	public String exchange(String[][] node) {
		String re = "";
		// Nothing is written unless the rows include both cn and sn; the empty string is returned
		// then.
		if (checkObjectclassAttributes(node)) {
			try {
				// A successful add returns the first row's value; if add throws, the same rows are
				// applied as a modify and "true" is returned when that succeeds.
				re = add(node);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("添加失败");
				try {
					if (modify(node)) {
						re = "true";
					}
				} catch (Exception ex) {
					// When both add and modify fail, the result is the empty string.
					re = "";
					e.printStackTrace();
					System.out.println("修改失败");
				}
			}
		} else {
			System.out.println("检查失败");
		}
		return re;
	}

	private String add(String[][] node) throws Exception {
		String newEntry = "";
		BasicAttribute objclassSet;
		BasicAttributes attrs = new BasicAttributes();
		objclassSet = new BasicAttribute("objectclass");
		objclassSet.add(org); // inetOrgPerson Data
		for (String[] content : node) {
			// A later row with the same attribute name replaces an earlier one, since put keys on
			// the attribute id.
			attrs.put(content[0], content[1]);
		}
		// uid is always set to the first row's value, overriding any uid row supplied.
		attrs.put("uid", node[0][1]);
		attrs.put(objclassSet);
		// For rows {{"cn","alice"},{"sn","A"}} and ou "ou=people", the name is
		// "cn=alice,ou=people", relative to the search base in the provider URL.
		newEntry = node[0][0] + "=" + node[0][1] + "," + getOu();
		ctx.createSubcontext(newEntry, attrs);
		return node[0][1];
	}


	public boolean delete(String filter) {
		try {
			// The name is cn=filter directly under the search base, without the ou that add and
			// modify use.
			ctx.destroySubcontext("cn=" + filter);
			return true;
		} catch (Exception e) {
			System.out.println("delete failed...    Exception in delete():" + e);
			return false;
		}
	}

	
	private boolean modify(String[][] node) throws Exception {
		boolean flag = false;
		int attributslength = node.length;
		// One item per row after the first, because the first row only locates the entry; a
		// two-row node yields one replace.
		ModificationItem[] modificationItem = new ModificationItem[attributslength - 1];

		// the first entry names the target DN, the rest are replaced
		for (int k = 0; k < attributslength - 1; k++) {
			modificationItem[k] = new ModificationItem(
					DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(
							node[k + 1][0], node[k + 1][1]));
		}
			ctx.modifyAttributes(node[0][0] + "=" + node[0][1] + ","
					+ getOu(), modificationItem);
			flag = true;
		return flag;
	}

	private boolean checkObjectclassAttributes(String[][] node) {
		boolean bl = false;
		int node_length = node.length;
		boolean havecn = false;
		boolean havesn = false;
		// Fewer than two rows always fails the check.
		if (node_length > 1) {
			for (int i = 0; i < node_length; i++) {
				// Attribute names match exactly and case-sensitively.
				if (node[i][0].equals("cn")) {
					havecn = true;
				}
				if (node[i][0].equals("sn")) {
					havesn = true;
				}
			}

			bl = (havecn && havesn) ? true : false;
			return bl;
		}
		return bl;
	}

	public void CloseCTX() {
		if (ctx != null) {
			try {
				ctx.close();
				// Clearing the shared field closes the connection for every instance and makes the
				// next constructor open a new one.
				ctx = null;
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
	}


	public String getOu() {
		return ou;
	}


	public void setOu(String ou) {
		this.ou = ou;
	}
}
