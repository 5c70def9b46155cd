/*
 * Loads LDAP connection settings once from a setdbo.xml file in the directory of the running jar
 * and keeps them in static fields behind a lazily created instance. getInstance parses the file on
 * the first call, stores the seven ldap values, and returns the same instance afterwards.
 * resetDBOConnection clears the instance so that the next call reads the file again. If parsing
 * fails, the cached instance is cleared and a fresh instance is returned whose getters give the
 * values stored earlier, or empty strings if none were.
 */
package db;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DBOConnection{
	private static String ldap_driver      = "";
	private static String ldap_host        = "";
	private static String ldap_port        = "";
	private static String ldap_searchbase  = "";
	private static String ldap_rootdn      = "";
	private static String ldap_password    = "";
	private static String ldap_authentication       = "";
	private static DBOConnection dboconnection = null;
	/**
	 * Strips portalldap.jar from this class's code source location and appends setdbo.xml; a
	 * location of /opt/app/portalldap.jar gives /opt/app/setdbo.xml.
	 */
	private String XMLFilePath = getClass().getProtectionDomain().getCodeSource().getLocation().getFile().replace("portalldap.jar","")+"setdbo.xml";
	
	public static DBOConnection getInstance(){
		  if (getDboconnection()==null){
			  DBOConnection dboconnectioninstance = new DBOConnection();
		      // The instance is cached before parsing, so a parse failure below has to clear it
		      // again.
		      setDboconnection(dboconnectioninstance);
		      Hashtable HashTable =getDBO(dboconnectioninstance.getXMLFilePath());
		      if (HashTable == null){
			      // Clearing the cache makes the next getInstance retry the file; the instance
			      // returned here still reads the static fields, which keep their earlier values.
			      setDboconnection(null);
			      return dboconnectioninstance;
		      }
		      // Keys are ldap_ plus the element name, matching what getDBO stores.
		      setLdap_driver((String)HashTable.get("ldap_driver"));
		      setLdap_host((String)HashTable.get("ldap_host"));
		      setLdap_port((String)HashTable.get("ldap_port"));
		      setLdap_searchbase((String)HashTable.get("ldap_searchbase"));
		      setLdap_rootdn((String)HashTable.get("ldap_rootdn"));
		      setLdap_password((String)HashTable.get("ldap_password"));
		      setLdap_authentication((String)HashTable.get("ldap_authentication"));
		      
		      return getDboconnection();
		  }else{
		    return getDboconnection();
		  }
		}
	
	
	private static Hashtable getDBO(String xmlFilePath){
		Hashtable temphashtable = new Hashtable();
		
		// Each name must be a child element of the first ldap element and contain text; if any is
		// missing, the exception handler returns null and none of the values are kept.
		String[] ldaparg ={"driver","host","port","searchbase","rootdn","password","authentication"};
		String[] ldapvalues=new String[ldaparg.length];
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Turning off external general and parameter entities stops the parser from loading
			// outside content that the settings file refers to.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(xmlFilePath);
			System.out.println(xmlFilePath);
			doc.normalize();
			
			NodeList ldaps= doc.getElementsByTagName("ldap");
			
			Element elem;
			Element value = null;
			NodeList list;
			
			for ( int i = 0; i<ldaparg.length; i++){
				// Only the first ldap element and the first match of each child tag are read, with
				// surrounding whitespace trimmed.
				elem = (Element)ldaps.item(0);
				list = elem.getElementsByTagName(ldaparg[i]);
				value = (Element)list.item(0);
				ldapvalues[i] = value.getFirstChild().getNodeValue().trim();
				
				temphashtable.put("ldap_"+ldaparg[i], ldapvalues[i]);
			}
			
			doc.getElementsByTagName("sql");
			
			
			return temphashtable;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	

	public static void resetDBOConnection(){
		setDboconnection(null);
		
	}
	
	private static void setDboconnection(DBOConnection dboconnection) {
		DBOConnection.dboconnection = dboconnection;
	}

	private static void setLdap_authentication(String ldap_authentication) {
		DBOConnection.ldap_authentication = ldap_authentication;
	}




	private static void setLdap_driver(String ldap_driver) {
		DBOConnection.ldap_driver = ldap_driver;
	}




	private static void setLdap_host(String ldap_host) {
		DBOConnection.ldap_host = ldap_host;
	}




	private static void setLdap_password(String ldap_password) {
		DBOConnection.ldap_password = ldap_password;
	}




	private static void setLdap_port(String ldap_port) {
		DBOConnection.ldap_port = ldap_port;
	}




	private static void setLdap_rootdn(String ldap_rootdn) {
		DBOConnection.ldap_rootdn = ldap_rootdn;
	}




	private static void setLdap_searchbase(String ldap_searchbase) {
		DBOConnection.ldap_searchbase = ldap_searchbase;
	}




	private static DBOConnection getDboconnection() {
		return dboconnection;
	}




	/**
	 * The getters read static fields, so every instance, including one returned after a failed
	 * load, reports the same values.
	 */
	public String getLdap_authentication() {
		return ldap_authentication;
	}




	public String getLdap_driver() {
		return ldap_driver;
	}




	public String getLdap_host() {
		return ldap_host;
	}




	public String getLdap_password() {
		return ldap_password;
	}




	public String getLdap_port() {
		return ldap_port;
	}




	public String getLdap_rootdn() {
		return ldap_rootdn;
	}




	public String getLdap_searchbase() {
		return ldap_searchbase;
	}


	private String getXMLFilePath() {
		String filepath = XMLFilePath;
	    // On Windows the URL-style path starts with a slash before the drive letter, as in
	    // /C:/app/setdbo.xml, and removing it gives C:/app/setdbo.xml.
	    if (System.getProperty("os.name").indexOf("Windows") == -1){
	    	return filepath;
	    }else{
	    	return filepath.replaceFirst("/", "");
	    }
	}
}
