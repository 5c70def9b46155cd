/*
 * Serves a filtered list of bind-IP records to a page in two steps kept in the session. doPost
 * filters the records from BindIPDAO by exact field matches, stores the result and a filter key in
 * the session, and prints the match count. doGet reads that stored list and writes an XML data
 * island, the separator "^_^", and an HTML table built from the column specs. init must split the
 * column specs before doGet or showTableHeadHtml runs.
 */
package db.xmlbean.ob.bindip.ui;

import db.xmlbean.IXMLBeanObject;
import db.xmlbean.ob.bindip.dao.BindIPDAO;
import db.xmlbean.ob.bindip.model.BindIP;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tool.Encode;

/**
 * servlet 主要用来实现table的显示，数据的过滤等逻辑处理
 */
public class BindIPListServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/xml; charset=GBK";
	private static int OnePageDataCount = 12;
	private static String RsHeight = "18";
	/**
	 * Each spec has nine '#'-separated fields. The shown code uses field 0 as header text, field 1
	 * as width, field 2 as text-align, and field 5 as a render flag: any value other than "N"
	 * draws the column. With this rule the memo row is never drawn.
	 */
	private static String DataTitles[] = {
			"序号#10%#center#rId#Y#Y#N#N#N",
			"帐号#20%#left#userId#N#Y#N#Y#N",
			"姓名#20%#left#userName#N#Y#N#N#N",
			"IP#25%#center#ip#N#Y#Y#Y#N",
			"掩码#25%#center#netMask#N#Y#Y#N#N",
			"备注#0%#center#netMask#Y#N#Y#N#N"
	    };
	/**
	 * Filled by init with one split spec per row. For example, "IP#25%#center#..." becomes
	 * {"IP","25%","center",...}.
	 */
	private static String[][] DataTitle = null;// 显示表头数组
	public void destroy() {
		super.destroy();
	}

	// doGet方法，用于给页面提供table数据DataBlend，XML数据
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		StringBuffer xmlBuffer = new StringBuffer(); // xml
		StringBuffer dateTable = new StringBuffer();// 显示table
		// 参数设置, 列表按会话保存
		List<IXMLBeanObject> listservlet = (List<IXMLBeanObject>) request.getSession().getAttribute("BindIPListServlet.list");
		// xmlName strips the name to a safe tag name. An absent parameter gives "", which yields
		// the tags "<Group>" and "</Group>".
		String NameXmlNode = request.getParameter("NameXmlNode") == null ? ""
				: xmlName(request.getParameter("NameXmlNode"));
		// A missing value becomes -1. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		OnePageDataCount = request.getParameter("OnePageDataCount") == null ? -1:
			Integer.parseInt(request.getParameter("OnePageDataCount"));
		String NameXmlList = request.getParameter("NameXmlList") == null ? ""
				: request.getParameter("NameXmlList");
		// 生成XML字符串
		{
			xmlBuffer.append("<xml id='" + escapeMarkup(NameXmlList) + "'>\n");
			xmlBuffer.append("  <"+NameXmlNode+"Group>\n");
			if (listservlet != null) {
				int list_size = listservlet.size();
				for (int i = 0; i < list_size; i++) {
					xmlBuffer.append("    <"+NameXmlNode+">\n");
					BindIP bindIP = (BindIP) listservlet.get(i);
					// getValue indexes 0 to 4 fill userId, userName, ip, netMask and memo in that
					// order. A null value is written as "-".
					int j=0;
						xmlBuffer.append("         <rId>");
						// rId is the 1-based position in the filtered list, not a stored field.
						xmlBuffer.append(i + 1);
						xmlBuffer.append("</rId>\n");
						xmlBuffer.append("         <userId>");
						xmlBuffer.append("<![CDATA["+
								(bindIP.getValue(j) == null ? "-" : cdataText(bindIP.getValue(j)))+
								"]]>");
						xmlBuffer.append("</userId>\n");
						j++;
						xmlBuffer.append("         <userName>");
						xmlBuffer.append("<![CDATA["+
								(bindIP.getValue(j) == null ? "-" : cdataText(bindIP.getValue(j)))+
								"]]>");
						xmlBuffer.append("</userName>\n");
						j++;
						xmlBuffer.append("         <ip>");
						xmlBuffer.append("<![CDATA["+
								(bindIP.getValue(j) == null ? "-" : cdataText(bindIP.getValue(j)))+
								"]]>");
						xmlBuffer.append("</ip>\n");
						j++;
						xmlBuffer.append("         <netMask>");
						xmlBuffer.append("<![CDATA["+
								(bindIP.getValue(j) == null ? "-" : cdataText(bindIP.getValue(j)))+
								"]]>");
						xmlBuffer.append("</netMask>\n");
						j++;
						xmlBuffer.append("          <memo>");
						xmlBuffer.append("<![CDATA["+
								(bindIP.getValue(j) == null ? "-" : cdataText(bindIP.getValue(j)))+
								"]]>");
						xmlBuffer.append("</memo>\n");
						j++;	
					xmlBuffer.append("    </"+NameXmlNode+">\n");
				}
			}
			xmlBuffer.append("</"+NameXmlNode+"Group>\n");
			xmlBuffer.append("  </xml>\n");
		}
		dateTable.append(showTableHeadHtml());
		dateTable
				.append("<table frame=hsides width='100%' border=\"1\" cellpadding=\"0\" cellspacing=\"0\" bordercolordark=\"#99CC99\" bordercolorlight=\"#cccccc\" style=\"background-color:#F2FBF6\">\r");
		int DataTitles_length = DataTitles.length;
		int list_size=listservlet == null ? 0 : listservlet.size();
		for (int i = 0,pagecont=0; i < list_size; i++,pagecont++) {
		    BindIP bindIP = (BindIP) listservlet.get(i);
			// Rows alternate colours: even indexes are white and odd ones grey. pagecont rises
			// with i, so the ids run tr0, tr1 and so on.
			if (i % 2 == 0) {
			     dateTable
				     .append("<tr id=\"tr"
							+ pagecont+
						   "\" xh=\""+pagecont+"\"  ondblclick=\"onDblClickTr(this)\" title=\""+escapeMarkup(bindIP.getMemo())
							+ "\" style=\"background-color:#ffffff;cursor:pointer;\" >");
			    } else {
			     dateTable
				  .append("<tr id=\"tr"
							+ pagecont+
						   "\" xh=\""+pagecont+"\"  ondblclick=\"onDblClickTr(this)\" title=\""+escapeMarkup(bindIP.getMemo())
							+ "\" style=\"background-color:#EBEBEB;cursor:pointer;\" >");
			    }
				for(int j=0;j<DataTitles_length;j++){
					if(!this.DataTitle[j][5].equals("N")){
					 dateTable.append("<td style=\"width:"+this.DataTitle[j][1]+"\">\r<div class=\"cdata\" style=\"height:"+RsHeight+"px;line-height:"+RsHeight+"px;text-align:"+this.DataTitle[j][2]+";overflow:hidden;\">");
							// Column 0 holds the row number, so data column j reads getValue(j-1).
							// For example, j=3 (IP) reads getValue(2).
							if(j==0){
								dateTable.append((i + 1))
								.append("</div>\r</td>\r");
							}else {
								 dateTable
								  .append(escapeMarkup(bindIP.getValue(j-1)))
									 .append("</div>\r</td>\r");
							}
					}
				}
			  dateTable.append("</tr>\r");
		}
		dateTable
				.append("<input type=hidden PivColor='Noting' PivFontColor='Noting' ValueID='' id='PSTemp' name='PSTemp' value=''></table>\r");

		// The page must split the response on "^_^" to separate the XML from the table HTML.
		out.println(xmlBuffer.toString() + "^_^" + dateTable.toString());

		out.close();
	}

	// doPost方法，主要实现对数据的查找过滤等功能
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		String userId = request.getParameter("userId") == null ? "" : Encode.getEncoding(request
				.getParameter("userId"));
		String userName = request.getParameter("userName") == null ? "" : Encode.getEncoding(request
				.getParameter("userName"));
		String ip = request.getParameter("ip") == null ? "" : Encode.getEncoding(request.getParameter("ip"));
		String netMask = request.getParameter("netMask") == null ? "" : Encode.getEncoding(request
				.getParameter("netMask"));
		String memo = request.getParameter("memo") == null ? "" : Encode.getEncoding(request.getParameter("memo"));

		// The array order matches getValue indexes 0 to 4, so filter[i] is compared with
		// getValue(i).
		String filter[] = { userId, userName, ip, netMask,
				memo };
		// 重新载入数据的条件
		// 1.本会话上次设置的过滤条件和本次不一样
		// 2.数据文件的内容变了
		BindIPDAO dao = new BindIPDAO();
		// The key joins the five filter texts with the hash of the current document XML. It
		// changes when either the filter or the data changes, and only then is the list rebuilt.
		// Identical requests reuse the stored list.
		String lastfilter = userId + userName + ip + netMask + memo + "#" + dao.getDoc().xmlText().hashCode();
		if (!lastfilter.equals(request.getSession().getAttribute("BindIPListServlet.lastfilter"))) {
			List templist = new ArrayList();
			templist = dao.getList();
			int templist_size=templist == null ? 0 : templist.size();
			for(int i=0;i<filter.length;i++){
				 // Empty filters are skipped. Non-empty ones must match exactly, and several
				 // filters combine as AND.
				 if(!filter[i].equals("")){
					for(int j=0;j<templist_size;j++){
						IXMLBeanObject iobj =  (IXMLBeanObject)templist.get(j);
						 if(!iobj.getValue(i).equals(filter[i])){
							 // After removing item j, the later items shift down one place. j--
							 // then re-checks the item that moved into slot j, and templist_size
							 // is lowered to match.
							 templist.remove(j);
							 templist_size--;
							 j--;
						 }
					 }
				    templist_size=templist == null ? 0 : templist.size();
				 }
			}
			request.getSession().setAttribute("BindIPListServlet.list", templist);
			request.getSession().setAttribute("BindIPListServlet.lastfilter", lastfilter);
		}
		List listservlet = (List) request.getSession().getAttribute("BindIPListServlet.list");
		// The client receives only the number of matching records. doGet then serves the rows
		// themselves.
		out.println(listservlet == null ? 0 : listservlet.size());
		out.close();
	}

	/**
	 * Replaces &, <, >, double quote and apostrophe with entity references. String.valueOf turns
	 * null into "null".
	 */
	private static String escapeMarkup(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String cdataText(Object value) {
		// Splits any "]]>" across two CDATA sections so the text cannot close its section early.
		// For example, "a]]>b" becomes "a]]]]><![CDATA[>b".
		return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Keeps only letters, digits, '_', '-' and '.'. For example, "Bind IP!" becomes "BindIP".
	 */
	private static String xmlName(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int k = 0; k < name.length(); k++) {
			char c = name.charAt(k);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public void init() throws ServletException {
		int rows = DataTitles.length;
		// The array width comes from the first spec. Each row is then replaced by its own split
		// array, so a row with a different field count keeps its own length.
		int cols = DataTitles[0].split("#").length;
		DataTitle = new String[rows][cols];
		for (int row = 0; row < rows; row++)
			DataTitle[row] = DataTitles[row].split("#");
	}

	/**
	 * 显示表头
	 */
	public String showTableHeadHtml() {
		StringBuffer dateTable = new StringBuffer();
		dateTable
				.append("<table frame=below style=\"background-color:#C1E3D2\" width='100%' border=\"0\" cellpadding=\"0\" cellspacing=\"0\"  bordercolordark=\"#99CC99\" bordercolorlight=\"#cccccc\">\r");
		dateTable.append("<tr>");
		int DataTitles_length = DataTitles.length;
		for(int j=0;j<DataTitles_length;j++){
			// The same field-5 test as the body loop keeps header and data cells aligned column
			// for column.
			if(!this.DataTitle[j][5].equals("N")){
			 dateTable.append("<td style=\"width:"+this.DataTitle[j][1]+"\">\r<div class=\"title\" ").append("style=\"text-align:center;height:")
					.append(RsHeight + "px\" ").append(">")
					.append(this.DataTitle[j][0]).append("</div>\r</td>\r");
			}
		}
		dateTable.append("</tr></table>\r");
		return dateTable.toString();
	}
}
