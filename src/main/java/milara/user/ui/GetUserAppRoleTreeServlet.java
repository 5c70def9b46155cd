package milara.user.ui;

import db.SQLDBOperation;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a GET with an XML tree three levels deep: the app's short name, then the role's name,
 * then one leaf per named menu in that role's menu list.
 */
public class GetUserAppRoleTreeServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/xml;charset=GBK";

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
		String appId = "";
		String roleId = "";
		appId = request.getParameter("appid");
		roleId = request.getParameter("roleid");
		SQLDBOperation db1 = new SQLDBOperation();

		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\n");
		xmlBuffer.append("<TreeNode>\n");

		// Both parameters must be present and non-empty. Otherwise the reply is only the empty
		// root element.
		if ((appId != null) && (roleId != null) && !appId.equals("")
				&& !roleId.equals("")) {
			String appName = getAppshortName(appId, db1);
			String roleName = getRoleName(roleId, db1);
			xmlBuffer.append("    <TreeNode text=\"" + appName + "\">\n");
			xmlBuffer.append("         <TreeNode text=\"" + roleName + "\">\n");

			// Get Menu List
			String[] menuList = getMenuList(appId, roleId, db1);
			// A null list means no group row matched or the query threw. The app and role nodes
			// are still written, just with no menu leaves.
			if (menuList != null) {
				int menuList_length = menuList.length;
				if (menuList_length > 0) {
					for (int i = 0; i < menuList_length; i++) {
						String menuName = getMenuName(menuList[i], db1);
						// Menu codes with no name row are left out, so there can be fewer leaves
						// than entries in the list.
						if (!menuName.equals("")) {
							xmlBuffer
									.append("              <TreeNode text=\""
											+ menuName + "\" />\n");
						}
					}
				}
			}
			xmlBuffer.append("         </TreeNode>\n");
			xmlBuffer.append("    </TreeNode>\n");
		}

		xmlBuffer.append("</TreeNode>");
		out.println(xmlBuffer.toString());
		// The helper lookups all share db1 and never close it, so it is closed here once, after
		// the last lookup.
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
	 * Returns "" when the id is empty, no row matches or the query throws. Only the first matching
	 * row is read.
	 */
	public String getAppshortName(String appId, SQLDBOperation db1) {
		ResultSet rs;
		String appshotName = "";
		if (!appId.equals("")) {
			String sql = "select NAMESHORT from APPSYSTEM where code_='"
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

	/**
	 * OptMenuList holds menu codes joined by ";", e.g. "M01;M02" gives {"M01", "M02"}.
	 * String.split drops trailing empty parts, so "M01;M02;" gives the same two codes.
	 */
	public String[] getMenuList(String appId, String roleId, SQLDBOperation db1) {
		if (!appId.equals("") && !roleId.equals("")) {
			String sql = "select OptMenuList from TUIA_SYS_GROUPRIGHT where AppSys_ID='"
					+ escapeSql(appId) + "' and GroupCode='" + escapeSql(roleId) + "'";
			ResultSet rs = db1.getResult(sql);
			try {
				if (rs.next()) {
					return rs.getString("OptMenuList").split(";");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getMenuName(String menuId, SQLDBOperation db1) {
		ResultSet rs;
		String menuName = "";
		if (!menuId.equals("")) {
			String sql = "select MenuName from TUIA_MENUINFO where MenuCode='"
					+ escapeSql(menuId) + "'";
			rs = db1.getResult(sql);
			try {
				if (rs.next()) {
					menuName = rs.getString("MenuName");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return menuName;
	}
}
