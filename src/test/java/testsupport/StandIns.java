package testsupport;

import java.net.InetAddress;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.h2.jdbcx.JdbcDataSource;
import org.springframework.mock.web.MockHttpServletRequest;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import db.DBOConnection;
import db.DBUtil;

/**
 * Starts the stand-ins once per test run, in-process: the in-memory directory
 * from the seed LDIF on the port setdbo.xml names, H2 in SQL Server mode built
 * from the project's schema and handed to DBUtil, and GreenMail on the SMTP
 * port of mail.properties.
 */
public final class StandIns {
	/**
	 * Static, so all test classes share one set; a non-null ldap means start has run.
	 */
	public static InMemoryDirectoryServer ldap;
	public static GreenMail mail;

	public static synchronized void start() throws Exception {
		if (ldap != null)
			return;
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=Examplesoft,c=cn");
		config.addAdditionalBindCredentials("cn=Manager,o=Examplesoft,c=cn", "secret");
		// The port comes from setdbo.xml, so the code under test reaches this server unchanged; it
		// listens on loopback only.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(),
				Integer.parseInt(DBOConnection.getInstance().getLdap_port()), null));
		// A null schema turns off schema checking, so entries need not fit any object class.
		config.setSchema(null);
		ldap = new InMemoryDirectoryServer(config);
		// true clears existing entries before the import.
		ldap.importFromLDIF(true, "stubs/ldap/seed.ldif");
		ldap.startListening();

		JdbcDataSource h2 = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database until the JVM exits. H2 runs INIT on
		// every new connection, so schema.sql must survive running on an existing schema.
		h2.setURL("jdbc:h2:mem:security;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'src/main/resources/schema.sql'");
		// Registered under javax.sql.DataSource's class name in DBUtil.map.
		DBUtil.map.put(DataSource.class.getName(), h2);

		Properties smtp = new Properties();
		smtp.load(StandIns.class.getResourceAsStream("/mail.properties"));
		// The port comes from mail.properties, so mail sent by the code lands in GreenMail.
		mail = new GreenMail(new ServerSetup(Integer.parseInt(smtp.getProperty("mail.smtp.port")), "localhost",
				ServerSetup.PROTOCOL_SMTP));
		mail.start();
	}

	/** the success and fail forwards of struts-config.xml */
	public static ActionMapping mapping() {
		ActionMapping mapping = new ActionMapping();
		mapping.addForwardConfig(new ActionForward("success", "/success.html", false));
		mapping.addForwardConfig(new ActionForward("fail", "/fail.html", false));
		return mapping;
	}

	/** a request with the given name, value pairs as parameters */
	public static MockHttpServletRequest request(String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Parameters come in name, value pairs; an odd count throws on the last name.
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return request;
	}
}
