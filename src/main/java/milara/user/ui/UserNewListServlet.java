/*
 * Serves a user search page through two requests. doPost reads the search fields and builds an
 * LDAP-style substring filter with escaped values. It runs that filter through UserDAO, stores the
 * resulting User list in the session under LIST, and replies with only the match count. doGet then
 * reads that session list and renders the rows from startRows up to endRows twice, once as an XML
 * data island of CDATA fields and once as an HTML table, joined by "^_^". init must run before
 * doGet, because both table builders read the DataTitle grid that init splits out of DataTitles.
 */
package milara.user.ui;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import milara.user.dao.UserDAO;
import milara.user.model.User;

import org.apache.struts.util.ResponseUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UserNewListServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/xml; charset=GBK";
	// 查询条件
	private static String lastfilter = "lasterfilter";
	private static int OnePageDataCount = 12;
	/**
	 * Holds the document most recently parsed by getNodeList.
	 */
	private static Document doc;
	/**
	 * This is the text that getNodeList parses, and getStringbuffer hands out this same buffer.
	 */
	private static StringBuffer stringbuffer = new StringBuffer();
	// 查询结果存于各自的会话
	private static final String LIST = "UserNewListServlet.list";
	// 表格绘制参数，以下是表个绘制的基本属性
	private static String RsHeight = "18";
	/**
	 * getNodeList uses this static value as its tag name, while doGet uses a request-supplied
	 * local variable of the same name instead.
	 */
	private static String NameXmlNode = "";
	/**
	 * Each entry is split on '#' by init. The code reads field 0 as header text, 1 as width, 2 as
	 * alignment, 3 as field key and 5 as visibility, where anything but "N" shows the column. For
	 * example, "帐号#14%#center#userId#N#Y..." shows a centered 14% column, while "用户类型#1#..." is
	 * hidden because field 5 is N. Entry order matters: doGet shows body column j (j ≥ 1) from
	 * user value j-1, and it draws the last entry as the detail link.
	 */
	private static String[] DataTitles = { "序号#8%#center#rId#Y#Y#N#N#N",// title
			"帐号#14%#center#userId#N#Y#Y#N#N", "用户类型#1#center#userType#Y#N#N#N#N",
			"部门#1#center#o#Y#N#Y#N#N", "岗位#30#center#station#Y#N#N#Y#N",
			"年级#30#center#grade#Y#N#Y#Y#N", "专业#30#center#speciality#Y#N#Y#Y#N",
			"班级#30#center#classes#Y#N#N#Y#N",
			"姓名#10%#center#userName#N#Y#Y#Y#N",
			"性别#12%#center#sex#N#Y#Y#Y#N",
			"出生日期#30#center#birthDay#Y#N#N#Y#N",
			"身份证号#20%#center#identification#Y#Y#Y#Y#N",
			"在职在校#30#center#onPosition#Y#N#N#Y#N",
			"通信地址#100#left#homePostalAddress#Y#N#N#Y#N",
			"邮政编码#100#left#postalCode#Y#N#N#Y#N",
			"联系电话#75#left#telphone#Y#N#N#Y#N",
			"电子邮件#20%#center#mail#Y#Y#Y#Y#N",
			"密码#30#center#userPassword#Y#N#N#N#N",
			"禁用标记#10%#center#uid#Y#Y#Y#Y#N",
			"备注#10%#center#more#Y#Y#N#Y#N" };
	private static String[][] DataTitle;

	public void destroy() {
		super.destroy();
	}

	/** Process the HTTP Get request */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The content type is set before getWriter so the writer picks up the declared charset.
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		// 绘制XML格式
		StringBuffer xmlBuffer = new StringBuffer();
		// 绘制表格
		StringBuffer dateTable = new StringBuffer();
		// 参数
		String NameXmlNode = request.getParameter("NameXmlNode") == null ? ""
				: request.getParameter("NameXmlNode").replaceAll("[^\\p{L}\\p{N}_.-]", "");
		// A non-numeric value makes parseInt throw NumberFormatException, and the same applies to
		// startRows and endRows.
		OnePageDataCount = request.getParameter("OnePageDataCount") == null ? -1
				: Integer.parseInt(request.getParameter("OnePageDataCount"));
		// The value is HTML-escaped by ResponseUtils.filter because it is placed inside the id
		// attribute below.
		String NameXmlList = request.getParameter("NameXmlList") == null ? ""
				: ResponseUtils.filter(request.getParameter("NameXmlList"));
		// This is whatever the last doPost in this session stored; before any search, an empty
		// list yields no rows.
		List<User> listservlet = request.getSession().getAttribute(LIST) == null ? new ArrayList<User>()
				: (List<User>) request.getSession().getAttribute(LIST);
		// Rows run from startRows inclusive to endRows exclusive. For example, 12 and 24 emit list
		// indexes 12–23, numbered 13–24 by rId.
		int startRows = request.getParameter("startRows") == null ? -1
				: Integer.parseInt(request.getParameter("startRows"));
		int endRows = request.getParameter("endRows") == null ? -1
				: Integer.parseInt(request.getParameter("endRows"));

		// The <xml id> wrapper is opened only when at least one bound was supplied.
		if (startRows != -1 || endRows != -1) {
			xmlBuffer.append("<xml id=\"" + NameXmlList + "\">\n");
		}

		// The node name has already been stripped to letters, digits, '_', '.' and '-'. A value of
		// "user" gives a <userGroup> element with one <user> element per row.
		xmlBuffer.append("  <" + NameXmlNode + "Group>\n");
		if (listservlet != null) {
			int list_size = listservlet.size();
			// endRows is clipped to the list size. With 20 users and endRows 24, the loop stops
			// after index 19.
			if (list_size < endRows) {
				endRows = list_size;
			}
			for (int i = startRows; i < endRows; i++) {
				xmlBuffer.append("    <" + NameXmlNode + ">\n");
				User po = listservlet.get(i);
				// Each element below reads po.getValue(j) and then advances j, so the element
				// order must match User's value order. Index 0 is userId, 7 is userName, 9 is
				// birthDay, 15 is mail, 16 is the password and 17 is uid. A null value becomes
				// empty CDATA.
				int j = 0;
				xmlBuffer.append("         <rId>");
				xmlBuffer.append(i + 1);
				xmlBuffer.append("</rId>\n");
				// 设置属性
				xmlBuffer.append("         <userId>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</userId>\n");
				j++;
				xmlBuffer.append("         <userType>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</userType>\n");
				j++;
				xmlBuffer.append("          <o>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</o>\n");
				j++;
				xmlBuffer.append("          <station>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</station>\n");
				j++;
				xmlBuffer.append("          <grade>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</grade>\n");
				j++;
				xmlBuffer.append("          <speciality>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</speciality>\n");
				j++;
				xmlBuffer.append("          <classes>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</classes>\n");
				j++;
				xmlBuffer.append("         <userName>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</userName>\n");
				j++;
				xmlBuffer.append("          <sex>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</sex>\n");
				j++;
				// Dates keep at most their first 10 characters: a 19-character value is cut to 10,
				// and shorter values pass through whole.
				String date = po.getValue(j);
				xmlBuffer.append("          <birthDay>");
				xmlBuffer
						.append("<![CDATA["
								+ (date == null ? "" : date.length() >= 10 ? date.substring(0, 10)
										: date)
								+ "]]>");
				xmlBuffer.append("</birthDay>\n");
				j++;
				xmlBuffer.append("         <identification>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</identification>\n");
				j++;
				xmlBuffer.append("         <onPosition>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</onPosition>\n");
				j++;
				xmlBuffer.append("         <homePostalAddress>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</homePostalAddress>\n");
				j++;
				xmlBuffer.append("         <postalCode>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</postalCode>\n");
				j++;
				xmlBuffer.append("         <telphone>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</telphone>\n");
				j++;
				xmlBuffer.append("         <mail>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</mail>\n");
				j++;
				xmlBuffer.append("          <userPassword>");
				// The password value is never read, so this element is always empty.
				xmlBuffer.append("<![CDATA[]]>");
				xmlBuffer.append("</userPassword>\n");
				// j still advances past index 16 so that uid reads index 17.
				j++;
				xmlBuffer.append("          <uid>");
				xmlBuffer
						.append("<![CDATA["
								+ (po.getValue(j) == null ? "" : po.getValue(j))
								+ "]]>");
				xmlBuffer.append("</uid>\n");
				j++;
				xmlBuffer.append("          <more>");
				// The detail text is fixed and does not come from the User.
				xmlBuffer.append("<![CDATA[详细]]>");
				xmlBuffer.append("</more>\n");
				xmlBuffer.append("    </" + NameXmlNode + ">\n");
			}
		}
		xmlBuffer.append("</" + NameXmlNode + "Group>\n");
		xmlBuffer.append("  </xml>\n");

		// The HTML part is a separate header table from showTableHeadHtml followed by the body
		// table built here.
		dateTable.append(showTableHeadHtml());
		dateTable
				.append("<table frame=hsides width='100%' border=\"1\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse:collapse;background-color:#F2FBF6\" bordercolor=\"#99cc99\">\r");
		// This holds the index of the last title. The column loop stops before it because that
		// column is drawn as the detail link further down.
		int DataTitles_length = DataTitles.length - 1;
		int list_size = listservlet.size();
		if (list_size < endRows) {
			endRows = list_size;
		}
		// i is the absolute list index used for data and numbering, while pagecont counts from 0
		// within the page for the tr ids. With startRows 12, the first row is tr0 and shows number
		// 13.
		int i = startRows;
		int pagecont = 0;
		for (; i < endRows; i++, pagecont++) {
			User user = listservlet.get(i);
			// Stripes follow the absolute index: even rows are white and odd rows are grey.
			if (i % 2 == 0) {
				dateTable
						.append("<tr id=\"tr"
								+ pagecont
								+ "\" xh=\""
								+ pagecont
								+ "\"  ondblclick=\"onDblClickTr1(this)\" style=\"background-color:#ffffff;cursor:pointer;\" >");
			} else {
				dateTable
						.append("<tr id=\"tr"
								+ pagecont
								+ "\" xh=\""
								+ pagecont
								+ "\"  ondblclick=\"onDblClickTr1(this)\" style=\"background-color:#EBEBEB;cursor:pointer;\" >");
			}
			// Hidden columns (field 5 equal to "N") emit no cell at all, which keeps body cells
			// aligned with showTableHeadHtml, since that method skips the same columns.
			for (int j = 0; j < DataTitles_length; j++) {
				if (!DataTitle[j][5].equals("N")) {
					dateTable
							.append("<td width="
									+ DataTitle[j][1]
									+ "\">\r<div class=\"cdata\" style=\"height:"
									+ RsHeight
									+ "px;line-height:"
									+ RsHeight
									+ "px;text-align:"
									+ DataTitle[j][2]
									+ ";overflow:hidden;\">");
					// Column 0 holds a checkbox whose id and value are the escaped userId,
					// followed by the 1-based row number.
					if (j == 0) {
						dateTable
								.append("<div align='left' >　<input type='checkbox' kind='checkbox' onclick='selectthis(this)' id='"
										+ ResponseUtils.filter(user.getValue(User.User_userId))
										+ "' name='select' value='"
										+ ResponseUtils.filter(user.getValue(User.User_userId)) + "'/>");
						dateTable.append(" " + (i + 1)
								+ "</div>\r</td>\r");
					} else if (DataTitle[j][3].equals("uid")) {
						// A null uid or the value "forbidden" shows the disabled text; any other
						// value shows enabled.
						if (user.getValue(User.User_uid) == null) {
							dateTable
									.append("已禁用</div>\r</td>\r");
						} else if (user.getValue(User.User_uid).equals("forbidden")) {
							dateTable
									.append("已禁用</div>\r</td>\r");
						} else {
							dateTable
									.append("已启用</div>\r</td>\r");
						}

					} else if (DataTitle[j][3].equals("sex")) {
						// A null sex or "1" shows 男, and "2" shows 女.
						if (user.getValue(User.User_sex) == null) {
							dateTable.append("男</div>\r</td>\r");
						} else if (user.getValue(User.User_sex).equals("1")) {
							dateTable.append("男</div>\r</td>\r");
						} else if (user.getValue(User.User_sex).equals("2")) {
							dateTable.append("女</div>\r</td>\r");
						}
					} else {
						// Column j shows value j-1 because column 0 is the row number. For
						// example, column 8 (姓名) shows value 7, userName.
						dateTable.append(ResponseUtils.filter(user.getValue(j - 1)) + "</div>\r</td>\r");
					}
				}
			}
			// The last title column becomes a 详细 link whose xh attribute carries pagecont, so that
			// more(this) can find the row on the page.
			if (!DataTitle[DataTitles_length][5].equals("N")) {
				dateTable
						.append("<td style=\"width:"
								+ DataTitle[DataTitles_length][1]
								+ "\">\r<div class=\"cdata\" style=\"height:"
								+ RsHeight
								+ "px;line-height:"
								+ RsHeight
								+ "px;text-align:"
								+ DataTitle[DataTitles_length][2]
								+ "\">");
				dateTable.append("<a  href=\"###\" xh=\""
						+ pagecont
						+ "\" onclick=\"more(this)\">详细</a></div>\r</td>\r");
			}
			dateTable.append("</tr>\r");
		}
		dateTable
				.append("<input type=hidden PivColor='Noting' PivFontColor='Noting' ValueID='' id='PSTemp' name='PSTemp' value=''></table>\r");
		// One response carries both parts: the XML, then "^_^", then the HTML.
		out.println(xmlBuffer.toString() + "^_^" + dateTable.toString());
		out.close();
	}

	/** Process the HTTP Post request */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		// 参数：从页面上取得查询参数,把为null的值设置为空
		String userid = getString(request.getParameter("userid"));// 帐号
		String usersurname = getString(request.getParameter("usersurname"));// 姓名
		// Only the surname is URL-decoded as UTF-8. A malformed escape makes URLDecoder throw
		// IllegalArgumentException.
		usersurname = URLDecoder.decode(usersurname, "UTF-8");
		String usertype = getString(request.getParameter("usertype"));// 用户类型
		String email = getString(request.getParameter("email"));// 电子邮件
		String o = getString(request.getParameter("o"));// 部门
		String sex = getString(request.getParameter("sex"));// 性别
		String station = getString(request.getParameter("station"));// 岗位
		String speciality = getString(request.getParameter("speciality"));// 专业
		String grade = getString(request.getParameter("grade"));// 年级
		String tel = getString(request.getParameter("telphone"));// 联系电话
		String address = getString(request.getParameter("homePostalAddress"));// 通信地址
		String isOnPos = getString(request.getParameter("onPosition"));// 在职在校
		String identification = getString(request.getParameter("identification"));// 身份证号
		String isForbidden = getString(request.getParameter("isForbidden"));// 禁用标记

		// 生成查询
		String filter = "(&";

		// Each non-empty field adds one substring clause under its directory attribute; for
		// example, sex is matched against roomNumber. With userid "ab" and sex "1", the filter is
		// "(&(cn=*ab*)(roomNumber=*1*))".
		filter += getFilter("cn", userid);
		filter += getFilter("sn", usersurname);
		filter += getFilter("title", usertype);
		filter += getFilter("mail", email);
		filter += getFilter("roomNumber", sex);
		filter += getFilter("o", o);
		filter += getFilter("carLicense", identification);
		filter += getFilter("st", speciality);
		filter += getFilter("employeeType", station);
		filter += getFilter("l", grade);
		filter += getFilter("mobile", tel);
		filter += getFilter("homePostalAddress", address);
		filter += getFilter("employeeNumber", isOnPos);
		filter += getFilter("uid", isForbidden);
		filter += ")";
		// When no field was given, the bare "(&)" is replaced with an empty filter before it
		// reaches UserDAO.
		if (filter.equals("(&)")) {
			filter = "";
		}

		// 执行查询
		UserDAO dao = new UserDAO(filter);
		List<User> listservlet = dao.getList();
		// This replaces any earlier result in this session, and doGet pages through it afterwards.
		request.getSession().setAttribute(LIST, listservlet);
		// Being static, this field holds the most recent filter from any session.
		lastfilter = filter;
		// Only the count is returned; rows are fetched later through doGet.
		out.println(listservlet.size());
		out.close();
	}

	/**
	 * Each DataTitles entry is split into its own row of DataTitle. Rows are replaced by the split
	 * arrays, so each row's length is its own entry's field count.
	 */
	public void init() throws ServletException {
		int i = DataTitles.length;
		int j = DataTitles[0].split("#").length;
		DataTitle = new String[i][j];
		for (int ii = 0; ii < i; ii++) {
			DataTitle[ii] = DataTitles[ii].split("#");
		}
	}

	/**
	 * Builds a header cell for every visible title, including the last one, so the header matches
	 * the body's cells plus the detail column. The rId column's cell also carries the select-all
	 * checkbox.
	 */
	public String showTableHeadHtml() {
		// 表格数据最后将转为字符串
		StringBuffer dateTable = new StringBuffer();
		// 取得表头
		dateTable
				.append("<table frame=below style=\"background-color:#C1E3D2\" width='100%' border=\"0\" cellpadding=\"0\" cellspacing=\"0\"  bordercolordark=\"#99CC99\" bordercolorlight=\"#cccccc\">\r");
		// 生成表头
		dateTable.append("<tr class='H'>");
		int DataTitles_length = DataTitles.length;
		for (int j = 0; j < DataTitles_length; j++) {
			if (!DataTitle[j][5].equals("N")) {
				if(DataTitle[j][3].equals("rId"))//全选框
					dateTable
						.append("<td align='left' style=\"width:"
								+ DataTitle[j][1]
								+ "\">\r<div class=\"title\" "
								+ "style=\"text-align:center;height:"
								+ RsHeight + "px\" " + ">"
								+"<input type='checkbox' id='selectAll' name='selectAll' onclick='selectAllCheckBox(this)'/>"
								+ DataTitle[j][0] + "</div>\r</td>\r");
				else
				dateTable
						.append("<td style=\"width:"
								+ DataTitle[j][1]
								+ "\">\r<div class=\"title\" "
								+ "style=\"text-align:center;height:"
								+ RsHeight
								+ "px\" "
								+ ">"
								+ DataTitle[j][0]
								+ "</div>\r</td>\r");
			}
		}
		dateTable.append("</tr></table>\r");
		return dateTable.toString();
	}

	public static StringBuffer getStringbuffer() {
		return stringbuffer;
	}

	// 暂时没添加属性
	public static void setStringbuffer(StringBuffer stringbuffer) {
	}

	/**
	 * Parses the shared buffer as UTF-8 XML, keeps the result in doc, and returns the elements
	 * whose tag equals the static NameXmlNode. Any failure, including a parse error, returns null.
	 */
	private NodeList getNodeList() {
		try {
			ByteArrayInputStream bai = new ByteArrayInputStream(stringbuffer
					.toString().getBytes("utf-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止DOCTYPE，防止外部实体注入
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Entity references are left as reference nodes instead of being replaced by their
			// text.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(bai);
			bai.close();
			// normalize merges adjacent text nodes, so each element's text sits in one node.
			doc.normalize();
			return doc.getElementsByTagName(NameXmlNode);
		} catch (Exception e) {
			return null;
		}
	}

	// 将为null的值设置为空
	private String getString(String value) {
		if (value == null || value.equals("undefined")) {
			value = "";
		}
		return value;
	}

	/**
	 * Builds "(key=*value*)", a contains-match on the escaped value. A null or empty value gives
	 * "", so that field drops out of the AND.
	 */
	private String getFilter(String key, String value) {
		String filter = "";
		if (value != null && !"".equals(value)) {
			filter = "(" + key + "=*" + escapeFilterValue(value) + "*)";
		}
		return filter;
	}

	// 转义LDAP过滤器中的特殊字符
	private String escapeFilterValue(String value) {
		// Each filter metacharacter is replaced by a backslash and its two-digit hex code so that
		// user text matches literally and cannot act as a wildcard or grouping. For example,
		// "a*(b" becomes "a\2a\28b".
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
}
