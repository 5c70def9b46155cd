/*
 * Exports teacher records from a SQL database over JDBC as LDIF text and writes them to a file.
 * main builds an instance, and the constructor opens the connection held in con. main then calls
 * writeFile, which calls getcontent, which runs its query through getResult and turns each row
 * into one LDIF entry. The driver, URL, user, password and output path come from system
 * properties, with built-in defaults when a property is unset.
 */
package tool;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.DriverManager;

public class CreateLDIF {
	private java.sql.Connection con;

	/**
	 * If loading the driver or connecting throws, the exception is only printed and con stays
	 * null.
	 */
	public CreateLDIF() {
		if(con==null){
			try{
				Class.forName(System.getProperty("createldif.driver", "com.microsoft.jdbc.sqlserver.SQLServerDriver")).newInstance();		           
				con=DriverManager.getConnection(System.getProperty("createldif.url", "jdbc:microsoft:sqlserver://192.168.0.136:1433;databaseName=demo_jwgl1db"),System.getProperty("createldif.user", "sa"),System.getProperty("createldif.password", "password"));
			}
			catch(Exception e){
				System.out.println(e.toString());
			}
				
		}
	}

	/**
	 * Returns the query's ResultSet, or null when creating the statement or running the query
	 * throws. The Statement is not closed here, because closing it would also close the returned
	 * ResultSet.
	 */
	public java.sql.ResultSet getResult(String sql) {
			java.sql.Statement statement = null;
			try {
				statement = con.createStatement();
				return statement.executeQuery(sql);
			} catch (Exception e2) {
				System.out.println(e2.toString());
			}
			return null;
		
	}
	
	

	/**
	 * The SQL filter skips rows with an empty XM, XB or gh. Each entry maps gh to cn, uid and the
	 * mail local part, XM to sn and XB to roomNumber, and every entry gets the same fixed
	 * userPassword value.
	 */
	public String getcontent() {
		String sql =
				   "select * from T_ZY_TeacherInfo where XM!='' AND XB!='' AND gh!=''";
		java.sql.ResultSet rs=getResult(sql);
			
		String ldif = "";
		int count = 300;
		int i = 0;
		try {
			// rs.next() runs before the limit check, so output stops after 300 entries.
			while (rs.next() && i < count) {
				i++;
				String uid = "";
				String givenname = "";
				String sn = "";
				sn = rs.getString("XM").trim(); //姓
				givenname = rs.getString("XB").trim(); //性别
				uid = rs.getString("gh").trim(); //个号
				ldif = ldif + "dn: cn=" + uid + ",ou=people,ou=EXAMPLE,o=Examplesoft,c=cn\n";
				ldif = ldif + "objectClass: inetOrgPerson\n";
				ldif = ldif + "mail: " + uid + "@mail.example\n";
				ldif = ldif + "roomNumber: " + givenname + "\n";
			    ldif = ldif + "userPassword: {SHA}Ngim0aBauiPqOQ5fO0ggPbtyQfc=\n";
			    ldif = ldif + "sn: " + sn + "\n";
			    ldif = ldif + "uid: " + uid + "\n";
				ldif = ldif + "cn: " + uid + "\n\n";
			}
			System.out.println(ldif);
			return ldif;
		} catch (Exception e) {
			System.out.println("get result?");
			e.printStackTrace();
		}
		return ldif;
	}
	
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
	 * FileWriter replaces any existing file. The finally block closes the writer even if
	 * getcontent throws.
	 */
	public void writeFile() {
		try {
		String FileName = System.getProperty("createldif.file", "c:/myldif.txt");
		FileWriter fw;
		fw = new FileWriter(FileName);
		PrintWriter out = new PrintWriter(fw);
		try {
			out.write(getcontent());
		} finally {
			out.close();
		}
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}
	
	public static void main(String args[]) {
		
		CreateLDIF db = new CreateLDIF();
		db.writeFile();
	}
}
