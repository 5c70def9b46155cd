package milara.appsys.ui;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.appsys.dao.AppSysDAO;
import milara.appsys.model.AppSys;

import tool.Encode;

/**
 * 查询应用系统列表，接收搜索条件等参数，返回XML格式的数据。
 * 
 * */
public class AppSysListServlet extends HttpServlet {

	/**
	 * Destruction of the servlet. <br>
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

	/** Content type of the servlet. */
	public static final String CONTENT_TYPE = "text/xml; charset=gb2312";

	/**
	 * Process the HTTP Get request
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
		// The charset in CONTENT_TYPE has to match the encoding declared in the XML header written
		// below.
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();

		// Both search terms default to "" when the parameter is absent, and the text "undefinded"
		// is also treated as no term.
		String searchurl = request.getParameter("searchurl") == null ? ""
				: Encode.getEncoding(request.getParameter("searchurl"));
		String searchname = request.getParameter("searchname") == null ? ""
				: Encode.getEncoding(request.getParameter("searchname"));
		// cn=code,uid=url,givenName=applicationName
		// 组织过滤器
		if (searchurl == null || searchurl.equals("undefinded")) {
			searchurl = "";
		}
		if (searchname == null || searchname.equals("undefinded")) {
			searchname = "";
		}
		// The url term is matched on sn and the name term on givenName, both as substrings. For
		// example, url "a" and name "b" give "(&(sn=*a*)(givenName=*b*))". With neither term, the
		// filter is "" rather than "(&)".
		String filter = "(&";
		if (!searchurl.equals("")) {
			filter = filter + "(sn=*" + escapeFilterValue(searchurl) + "*)";
		}
		if (!searchname.equals("")) {
			filter = filter + "(givenName=*" + escapeFilterValue(searchname) + "*)";
		}
		filter = filter + ")";
		if (filter.equals("(&)")) {
			filter = "";
		}

		AppSysDAO appsysdao = new AppSysDAO(filter);

		List list = new ArrayList();
		list = appsysdao.getList();
		// 将list中的应用系统组成xml格式
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\" ?>\n");
		sb.append("<xml id=\"AppSysList\">\n");
		sb.append("  <AppSysgroup>\n");
		if (list != null) {
			int list_size = list.size();
			for (int i = 0; i < list_size; i++) {
				sb.append("    <appsys>\n");
				AppSys appsys = (AppSys) list.get(i);
				// Each value is wrapped in a CDATA section so that < and & in names or urls stay
				// as text. A null value is written as empty.
				sb.append("      <cn>");
				sb.append("<![CDATA["
						+ (appsys.getValue(AppSys.PRO_CN) == null ? "" : appsys
								.getValue(AppSys.PRO_CN)) + "]]>");
				sb.append("</cn>\n");
				sb.append("      <appsysname>");
				sb.append("<![CDATA["
						+ (appsys.getValue(AppSys.PRO_APPLICATIONNAME) == null ? ""
								: appsys.getValue(AppSys.PRO_APPLICATIONNAME)

						) + "]]>");
				sb.append("</appsysname>\n");
				sb.append("      <url>");
				sb.append("<![CDATA["
						+ (appsys.getValue(AppSys.PRO_URL) == null ? "" : appsys
								.getValue(AppSys.PRO_URL)) + "]]>");
				sb.append("</url>\n");
				sb.append("      <state>");
				// A state equal to the record's cn gets the first label, a null state gets an
				// empty value, and any other state gets the second label.
				sb.append("<![CDATA["
						+ ((appsys.getValue(AppSys.PRO_STATE) != null && appsys.getValue(AppSys.PRO_STATE)
								.equals(appsys.getValue(AppSys.PRO_CN))) ? "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7"
								: (appsys.getValue(AppSys.PRO_STATE) == null) ? ""
										: "\u672a\u951f\u65a4\u62f7\u951f\u65a4\u62f7") + "]]>");
				sb.append("</state>\n");
				sb.append("   </appsys>\n");
			}
			sb.append("  </AppSysgroup>\n");
			sb.append("</xml>");
		}
		out.println(sb.toString());
		out.flush();
		out.close();
	}

	/**
	 * 转义LDAP过滤器中的特殊字符
	 */
	private static String escapeFilterValue(String value) {
		// Writes each character that has meaning in an LDAP filter as a backslash plus two hex
		// digits, so search text cannot close the filter or add wildcards. For example, "a*(b"
		// becomes "a\2a\28b". The backslash is escaped too, so that existing backslashes are not
		// read as the start of an escape.
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append("\\2a");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Process the HTTP Post request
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
		// POST returns no list; it only writes a fixed HTML page naming the class.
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

}
