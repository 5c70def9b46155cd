/*
 * Inserts two teacher rows into the shared H2 database and runs CreateLDIF's main against the same
 * in-memory URL, set through system properties. It then checks the LDIF file that main writes.
 */
package tool;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import db.DBUtil;
import testsupport.StandIns;

public class CreateLDIFTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	@Test
	public void teacherRowsBecomeLdifEntries() throws Exception {
		String gh = "g" + System.nanoTime();
		DBUtil db = DBUtil.getInstance();
		// the account CreateLDIF signs in with
		db.execute("create user if not exists sa password 'password' admin");
		// The padded name must come out trimmed as sn: Li. The second row, whose third column is
		// empty, must not appear in the file at all.
		db.update("insert into T_ZY_TeacherInfo values(?,?,?)", gh, " Li ", "F");
		db.update("insert into T_ZY_TeacherInfo values(?,?,?)", gh + "x", "Zhao", "");
		File file = new File("target/" + gh + ".ldif");
		file.deleteOnExit();
		System.setProperty("createldif.driver", "org.h2.Driver");
		// This is the same named in-memory database DBUtil uses, so CreateLDIF sees the rows just
		// inserted.
		System.setProperty("createldif.url", "jdbc:h2:mem:security;MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
		System.setProperty("createldif.file", file.getPath());
		CreateLDIF.main(new String[0]);

		String ldif = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(ldif, ldif.contains("dn: cn=" + gh + ",ou=people,ou=EXAMPLE,o=Examplesoft,c=cn\n"
				+ "objectClass: inetOrgPerson\n"
				+ "mail: " + gh + "@mail.example\n"
				+ "roomNumber: F\n"
				+ "userPassword: {SHA}Ngim0aBauiPqOQ5fO0ggPbtyQfc=\n"
				+ "sn: Li\n"
				+ "uid: " + gh + "\n"
				+ "cn: " + gh + "\n\n"));
		assertFalse(ldif, ldif.contains(gh + "x"));
	}
}
