/*
 * Serves a filtered, paged list of refused IP entries. doPost reads the whole list through a new
 * RefuseIPDAO and keeps the entries whose ip, netMask and memo each contain the posted text. It
 * stores the result in the session and replies with the match count. doGet then takes rows
 * startRows up to endRows of that session list and returns an XML data block and an HTML table
 * joined by "^_^". init must run before doGet, because the table code reads DataTitle, which init
 * splits out of DataTitles.
 */
package db.xmlbean.ob.refuseip.ui;

import db.xmlbean.IXMLBeanObject;
import db.xmlbean.ob.refuseip.dao.RefuseIPDAO;
import db.xmlbean.ob.refuseip.model.RefuseIP;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.ResponseUtils;

import tool.Encode;

public class RefuseIPListServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/xml; charset=GBK";

	private static String lastfilter = "lasterfilter";
	private static int OnePageDataCount = 12;

	private static String RsHeight = "18";
	// 数据标题 , 每一行对应后面的数组成员
	private static String[] DataTitles = {
	"序号#10%#center#rId#Y#Y#N#N#N", // 0
			"IP#25%#center#ip#N#Y#Y#N#N",// 1
			"掩码#25%#center#netMask#N#Y#Y#N#N",// 2
			"描述#40%#left#memo#Y#Y#Y#Y#N" // 3
	};

	/**
	 * Holds DataTitles split on "#": index 0 is the header text, 1 the column width, 2 the
	 * alignment, and a column is drawn unless index 5 is "N".
	 */
	private static String[][] DataTitle;

	public void destroy() {
		super.destroy();
	}

	/** 处理数据查询请求 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		StringBuffer xmlBuffer = new StringBuffer();
		StringBuffer dateTable = new StringBuffer();

		// 获取更新请求参数, 列表按会话保存, 节点名只留名字字符
		List<RefuseIP> listservlet = request.getSession().getAttribute("RefuseIPListServlet.list") == null ? new ArrayList<RefuseIP>()
				: (List<RefuseIP>) request.getSession().getAttribute("RefuseIPListServlet.list");
		// NameXmlNode is used as an element name, so only letters, digits, underscore, dot and
		// hyphen are kept. NameXmlList is escaped later for the attribute.
		String NameXmlNode = request.getParameter("NameXmlNode") == null ? ""
				: request.getParameter("NameXmlNode").replaceAll("[^\\p{L}\\p{N}_.-]", "");
		OnePageDataCount = request.getParameter("OnePageDataCount") == null ? -1
				: Integer.parseInt(request.getParameter("OnePageDataCount"));
		String NameXmlList = request.getParameter("NameXmlList") == null ? ""
				: request.getParameter("NameXmlList");
		// When startRows is missing, both bounds are -1 and no rows are written; endRows is read
		// only when startRows is present.
		int startRows = request.getParameter("startRows") == null ? -1
				: Integer.parseInt(request.getParameter("startRows"));
		int endRows = request.getParameter("startRows") == null ? -1
				: Integer.parseInt(request.getParameter("endRows"));

		/*
		 * 原始模型 List列表嵌套 模型: 此处用来前段更新数据
		 */
		if (!(startRows == -1 && endRows == -1)) {
			xmlBuffer.append("<xml id='" + ResponseUtils.filter(NameXmlList) + "'>\n");
		}
		xmlBuffer.append("  <" + NameXmlNode + "Group>\n");
		if (listservlet != null) {
			int listSize = listservlet.size();
			// endRows is clamped to the list size. For example, with 5 matches and rows 0 to 12
			// requested, rows 0 to 4 are written.
			if (listSize < endRows)
				endRows = listSize;
			for (int i = startRows; i < endRows; i++) {
				// 输出item
				xmlBuffer.append("    <" + NameXmlNode + ">\n");

				RefuseIP refuseIP = listservlet.get(i);

				int j = 0;

				// Each field goes into a CDATA section. A null value shows as "-", and any "]]>"
				// inside the text is split across two sections so it cannot close the section
				// early.
				String value = "";

				// rId
				xmlBuffer.append("         <rId>");
				// rId is the 1-based position in the whole filtered list, not within the page, so
				// list row 12 shows as 13.
				xmlBuffer.append(i + 1);
				xmlBuffer.append("</rId>\n");

				// ip
				value = "<![CDATA[" + //
						(refuseIP.getValue(j) == null ? "-" : refuseIP.getValue(j).replace("]]>", "]]]]><![CDATA[>")) //
						+ "]]>"; //
				xmlBuffer.append("         <ip>");
				xmlBuffer.append(value);
				xmlBuffer.append("</ip>\n");
				j++;

				// netMask
				value = "<![CDATA[" + //
						(refuseIP.getValue(j) == null ? "-" : refuseIP.getValue(j).replace("]]>", "]]]]><![CDATA[>")) //
						+ "]]>"; //
				xmlBuffer.append("         <netMask>");
				xmlBuffer.append(value);
				xmlBuffer.append("</netMask>\n");
				j++;

				// memo
				value = "<![CDATA[" + //
						(refuseIP.getValue(j) == null ? "-" : refuseIP.getValue(j).replace("]]>", "]]]]><![CDATA[>")) //
						+ "]]>"; //
				xmlBuffer.append("          <memo>");
				xmlBuffer.append(value);
				xmlBuffer.append("</memo>\n");
				j++;

				// 输出item
				xmlBuffer.append("    </" + NameXmlNode + ">\n");
			} // end for
		}
		xmlBuffer.append("</" + NameXmlNode + "Group>\n");
		xmlBuffer.append("  </xml>\n");

		/*
		 * 原始模型
		 */
		dateTable.append(showTableHeadHtml());

		// 表体
		dateTable
				.append("<table frame=hsides width='100%' border=\"1\" cellpadding=\"0\" cellspacing=\"0\" bordercolordark=\"#99CC99\" bordercolorlight=\"#cccccc\" style=\"background-color:#F2FBF6\">\r");

		int dataTitlesLength = DataTitles.length;

		// 只使用 startRows 和 endRows 进行管理
		int listSize = listservlet.size();
		if (listSize < endRows)
			endRows = listSize;
		// pageCount numbers rows from 0 within the page for the tr id and xh attributes, while i
		// keeps the position in the list.
		int pageCount = 0;
		// 迭代记录列
		for (int i = startRows; i < endRows; i++, pageCount++) {
			RefuseIP refuseip = listservlet.get(i);

			// Shading alternates on the list position i, so a page that starts at an odd row
			// begins grey.
			if (i % 2 == 0) {
				dateTable
						.append("<tr id=\""
								+ "tr"
								+ pageCount
								+ "\" xh=\""
								+ pageCount
								+ "\"  ondblclick=\"onDblClickTr(this)\" style=\"background-color:#ffffff;cursor:pointer;\" >");
			} else {
				dateTable
						.append("<tr id=\""
								+ "tr"
								+ pageCount
								+ "\" xh=\""
								+ pageCount
								+ "\"  ondblclick=\"onDblClickTr(this)\" style=\"background-color:#EBEBEB;cursor:pointer;\" >");
			}

			// 迭代字段行
			for (int j = 0; j < dataTitlesLength; j++) {
				if (!DataTitle[j][5].equals("N")) {
					dateTable
							.append("<td style=\"width:"
									+ DataTitle[j][1]
									+ "\">\r<div class=\"cdata\" style=\"height:"
									+ RsHeight
									+ "px;line-height:"
									+ RsHeight
									+ "px;"
									+ "text-align:" + DataTitle[j][2] + ";"
									+ "overflow:hidden;\">");
					// Column 0 shows the row number, and column j shows field j - 1. Cell text is
					// HTML-escaped by ResponseUtils.filter.
					if (j == 0)
						dateTable.append((i + 1) + "" + "</div>\r</td>\r");
					else
						dateTable.append(ResponseUtils.filter(refuseip.getValue(j - 1))
								+ "</div>\r</td>\r");
				}
			}
			dateTable.append("</tr>\r");
		}
		// 结束表格
		dateTable
				.append("<input type=hidden PivColor='Noting' PivFontColor='Noting' ValueID='' id='PSTemp' name='PSTemp' value=''></table>\r");

		out.println(xmlBuffer.toString() + "^_^" + dateTable.toString());

		out.close();
	}

	/** 处理数据过滤查询 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();

		// 获取请求参数
		String ip = request.getParameter("ip") == null ? "" : Encode
				.getEncoding(request.getParameter("ip"));
		String netMask = request.getParameter("netMask") == null ? "" : Encode
				.getEncoding(request.getParameter("netMask"));
		String memo = request.getParameter("memo") == null ? "" : Encode
				.getEncoding(request.getParameter("memo"));
		// 存放搜索条件
		String[] filter = { ip, netMask, memo };
		// Each request gets a new DAO that rereads the file, so the removals below change only
		// this DAO's list.
		RefuseIPDAO dao = new RefuseIPDAO();
		List<IXMLBeanObject> templist = new ArrayList<IXMLBeanObject>();
		List<RefuseIP> childlist = new ArrayList<RefuseIP>();
		templist = dao.getList();
		int templistSize = 0;
		templistSize = templist == null ? 0 : templist.size();
		// 在列表中过滤出匹配的元素
		for (int i = 0; i < filter.length; i++) {
			// Filters one field at a time. For field i, entries whose value does not contain
			// filter[i] are removed in place, and j steps back so the element shifted into slot j
			// is also checked. An empty filter matches everything; posting only ip=10. keeps every
			// entry whose IP contains "10.".
			for (int j = 0; j < templistSize; j++) {
				IXMLBeanObject iobj = templist.get(j);
				// 列定位为索引号i
				// 如果当前索引的字段不包含当前过滤的字段时，在原始的列表中删除该元素
				if (iobj.getValue( i ).indexOf( filter[i] ) == -1) {
					// 删除元素
					templist.remove(j);
					templistSize--;
					j--;
				}
			}
		}

		// 重新更新删除后的列表
		templistSize = templist == null ? 0 : templist.size();
		for (int i = 0; i < templistSize; i++)
			childlist.add((RefuseIP) templist.get(i));

		// Only the filtered copy is kept in the session, and doGet pages over it until the next
		// post.
		request.getSession().setAttribute("RefuseIPListServlet.list", childlist);

		// 更新过滤条件
		lastfilter = ip + netMask + memo;

		// 返回结果
		out.println(childlist.size());
		out.close();
	}

	public void init() throws ServletException {
		int titleCount = DataTitles.length;
		// Each row is then replaced by its own split result, so the column count from the first
		// title only sizes the initial rows.
		int columnCount = DataTitles[0].split("#").length;
		DataTitle = new String[titleCount][columnCount];
		for (int row = 0; row < titleCount; row++) {
			DataTitle[row] = DataTitles[row].split("#");
		}
	}

	/**
	 * Builds the header table from the same width and visibility fields that the body cells use.
	 */
	public String showTableHeadHtml() {
		StringBuffer dateTable = new StringBuffer();
		dateTable
				.append("<table frame=below style=\"background-color:#C1E3D2\" width='100%' border=\"0\" cellpadding=\"0\" cellspacing=\"0\"  bordercolordark=\"#99CC99\" bordercolorlight=\"#cccccc\">\r");
		// 标题
		dateTable.append("<tr>");
		int dataTitlesLength = DataTitles.length;
		for (int j = 0; j < dataTitlesLength; j++) {
			if (!DataTitle[j][5].equals("N")) {
				dateTable.append("<td style=\"width:" + DataTitle[j][1]
						+ "\">\r<div class=\"title\" "
						+ "style=\"text-align:center;height:" + RsHeight
						+ "px\" " + ">" + DataTitle[j][0]
						+ "</div>\r</td>\r");
			}
		}
		dateTable.append("</tr></table>\r");

		return dateTable.toString();
	}
}
