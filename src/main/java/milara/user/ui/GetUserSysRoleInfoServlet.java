package milara.user.ui;

import db.SQLDBOperation;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a GET with every role one user holds across all apps, as an XML block with id
 * "RoleList", one role element per app and role pair.
 */
public class GetUserSysRoleInfoServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html;charset=GBK";

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy(); 
	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		// Get Parameters
		String userId = "";

		userId = request.getParameter("userid");
		SQLDBOperation db1 = new SQLDBOperation();
		ResultSet rs;
		// Numbers role elements from 1 across all apps, so each rId is unique in one reply. For
		// example, two apps with 2 and 3 roles give rIds 1 to 5.
		int k = 1;

		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<xml id=\"RoleList\">\n");
		xmlBuffer.append("<RoleGroup>\n");
		// A missing or empty userid gives an empty RoleGroup with no role elements.
		if (userId != null && !userId.equals("")) {
			String sysrolesql = "select AppSys_ID,GroupList from TUIA_GROUPUSER where User_ID='"
						+ escapeSql(userId) + "'";
			rs = db1.getResult(sysrolesql);
			String[] sysrole;
			// All rows are copied out before any name lookup, so the later queries on db1 only
			// start once this result set has been read to the end.
			List list = new ArrayList();
			try {
				// collect app id and role list pairs
				while (rs.next()) {
					sysrole = new String[2];
					sysrole[0] = rs.getString("AppSys_ID");
					sysrole[1] = rs.getString("GroupList");
					list.add(sysrole);
				}
				int list_size = list.size();
				// one role element per role id of each app
				if (list != null) {
					for (int i = 0; i < list_size; i++) {
						sysrole = (String[]) list.get(i);
						// get appname
						String appshotName = getAppshortName(sysrole[0], db1);
						// GroupList separates role ids with ";". An empty GroupList splits to one
						// empty id, which still yields a role element with empty rolename and
						// role_id.
						String rolelist[] = sysrole[1].split(";");
						int rolelist_length = rolelist.length;
						for (int ii = 0; ii < rolelist_length; ii++) {
							xmlBuffer.append("   <role>\n");
							xmlBuffer.append("         <rId>");
							// Values go inside CDATA, so names containing < or & stay readable
							// text in the XML.
							xmlBuffer.append("<![CDATA[" + k + "]]>");
							xmlBuffer.append("</rId>\n");
							xmlBuffer.append("         <appname>");
							xmlBuffer.append("<![CDATA[" + appshotName + "]]>");
							xmlBuffer.append("</appname>\n");
							xmlBuffer.append("         <rolename>");
							xmlBuffer.append("<![CDATA["
									+ getRoleName(rolelist[ii], db1) + "]]>");
							xmlBuffer.append("</rolename>\n");
							xmlBuffer.append("         <app_id>");
							xmlBuffer.append("<![CDATA[" + sysrole[0] + "]]>");
							xmlBuffer.append("</app_id>\n");
							xmlBuffer.append("         <role_id>");
							xmlBuffer.append("<![CDATA[" + rolelist[ii] + "]]>");
							xmlBuffer.append("</role_id>\n");
							xmlBuffer.append("   </role>\n");
							k++;
						}
						
					}
				}				
			} catch (Exception e) {
				// An exception ends the loop, but the roles already appended are kept and the
				// closing tags below are still written.
				e.printStackTrace();
			}
		}		
		xmlBuffer.append("</RoleGroup>\n");
		xmlBuffer.append("</xml>");
		out.println(xmlBuffer.toString());
		db1.closeConnection();

		out.flush();
		out.close();
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// POST does no lookup and always returns the same fixed HTML page.
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		out.println("<HTML>");
		out.println("  <HEAD><TITLE>A Servlet</TITLE></HEAD>");
		out.println("  <BODY>");
		out.print("    This is ");
		out.print(this.getClass());
		out.println(", using the POST method");
		out.println("  </BODY>");
		out.println("</HTML>");
		out.flush();
		out.close();
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init() throws ServletException {
	}

	// Doubles single quotes so a value cannot break out of a quoted SQL literal
	private static String escapeSql(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Returns "" for an empty id, no match or a failed query. Only the first row is read.
	 */
	public String getAppshortName(String appId, SQLDBOperation db1) {
		ResultSet rs;
		String appshotName = "";
		if (!appId.equals("")) {
			String sql = "select NAMESHORT from APPSYSTEM where CODE_='"
					+ escapeSql(appId) + "'";
			rs = db1.getResult(sql);
			try {
				if (rs.next()) {
					appshotName = rs.getString("NAMESHORT");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appshotName;
	}

	public String getRoleName(String roleId, SQLDBOperation db1) {
		ResultSet rs;
		String roleName = "";
		if (!roleId.equals("")) {
			String sql = "select GroupName from TUIA_SYS_GROUPRIGHT where GroupCode='"
					+ escapeSql(roleId) + "'";
			rs = db1.getResult(sql);
			try {
				if (rs.next()) {
					roleName = rs.getString("GroupName");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return roleName;
	}
}
