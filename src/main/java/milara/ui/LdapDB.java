/*
 * Builds one Spring LdapContextSource in a static initializer, using the host, port, search base,
 * root DN and password from DBOConnection. getDatasource exposes it, and main just prints it.
 */
package milara.ui;

import db.DBOConnection;

import org.springframework.ldap.core.support.LdapContextSource;

public class LdapDB {

	private static LdapContextSource datasource;

	static{
		DBOConnection dbo=DBOConnection.getInstance();
		datasource=new LdapContextSource();
		datasource.setUrl(dbo.getLdap_host()+":"+dbo.getLdap_port());
		datasource.setBase(dbo.getLdap_searchbase());
		datasource.setUserDn(dbo.getLdap_rootdn());
		datasource.setPassword(dbo.getLdap_password());	
	}

	/**
	 * @return the datasource
	 */
	public static LdapContextSource getDatasource() {
		return datasource;
	}

	public static void setDatasource(LdapContextSource datasource) {
	} 	

	public static void main(String[] args) {
		System.out.println(datasource);

	}

}
