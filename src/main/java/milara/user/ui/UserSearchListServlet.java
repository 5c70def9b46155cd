package milara.user.ui;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.user.dao.UserDAO;
import milara.user.model.User;

import org.apache.struts.util.ResponseUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tool.Encode;

public class UserSearchListServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/xml; charset=GBK";
	private static NodeList nodelist;
	// 查询条件与结果存于各自的会话
	private static final String FILTER = "UserSearchListServlet.filter", LIST = "UserSearchListServlet.list";
	private static int OnePageDataCount = 12;
	private static Document doc;
	private static StringBuffer stringbuffer = new StringBuffer();
	private static String RsHeight = "18";			//设置表格中行的高度单位px 
	private static String NameXmlNode = "";
	//定义固定Title
	private static String[] DataTitles={
		"序号#20%#center#rId#Y#Y#N#N#N#"
		,"帐号#45%#left#userId#Y#Y#Y#N#N#0"					//帐号
		,"姓名#35%#left#userName#Y#Y#Y#N#N#7"				//姓名
		};  
	private static String[][] DataTitle;
	/**
	 * Destruction of the servlet. <br>
	 */
	@Override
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
		// 输出XML
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		// ///////////////////////////输出XML
		StringBuffer xmlBuffer = new StringBuffer(); // 输出XML缓冲区
		StringBuffer dateTable = new StringBuffer(); // 输出HTML表格缓冲区
		String NameXmlList;							 //主Data岛名
		// --------------------设置XML变量---------------------------
		int startRows;						//每页记录开始行
		int endRows;						//每页记录结束行
		
		String NameXmlNode = request.getParameter("NameXmlNode") == null ? "" :request.getParameter("NameXmlNode").replaceAll("[^\\p{L}\\p{N}_.-]", "");
		OnePageDataCount = request.getParameter("OnePageDataCount") == null ? -1 :Integer.parseInt(request.getParameter("OnePageDataCount"));
		NameXmlList = request.getParameter("NameXmlList") == null ? "" :ResponseUtils.filter(request.getParameter("NameXmlList")); 
		List<User> listservlet = request.getSession().getAttribute(LIST) == null ? new ArrayList<User>() :(List<User>) request.getSession().getAttribute(LIST);
		startRows = request.getParameter("startRows") == null ? -1 :Integer.parseInt(request.getParameter("startRows"));
		endRows = request.getParameter("startRows") == null ? -1 :Integer.parseInt(request.getParameter("endRows"));
		
		
		
		
		// --------------------开始写XML---------------------------
		// XML主数据Data
		if (startRows != -1 || endRows != -1) {
			xmlBuffer.append("<xml id=\"" + NameXmlList + "\">\n");
		}
		
		// XML定义行集在XML
		xmlBuffer.append("  <" + NameXmlNode + "Group>\n");
		// 实际输出的行（页有效显示数据行
		if (listservlet != null) {
			int list_size = listservlet.size();
			if(list_size<endRows){
				endRows = list_size;
			}
			
			for (int i = startRows;i< endRows; i++) {
				xmlBuffer.append("    <" + NameXmlNode + ">\n");
				User po = listservlet.get(i);
				
				xmlBuffer.append("         <rId>");
				xmlBuffer.append(i+1);
				xmlBuffer.append("</rId>\n");
				
				
				xmlBuffer.append("         <userId>");
				xmlBuffer.append("<![CDATA["+(po.getValue(User.User_userId)==null?"-":po.getValue(User.User_userId))+"]]>");
				xmlBuffer.append("</userId>\n");
				
				xmlBuffer.append("         <userName>");
				xmlBuffer.append("<![CDATA[" + (po.getValue(User.User_userName)==null?"-":po.getValue(User.User_userName))+"]]>");
				xmlBuffer.append("</userName>\n");
				
				xmlBuffer.append("    </" + NameXmlNode + ">\n");
			}
		}
		xmlBuffer.append("</" + NameXmlNode + "Group>\n");
		// XML结束
		xmlBuffer.append("  </xml>\n");
		// ////////////////////////////////////输出HTMLData
		
		dateTable.append(showTableHeadHtml());
		
		dateTable.append("<table frame=hsides width='100%' border=\"1\" cellpadding=\"0\" "
				+"cellspacing=\"0\" bordercolordark=\"#99CC99\" "
				+"bordercolorlight=\"#cccccc\" " 
				+"style=\"background-color:#F2FBF6\">\r");
		
		int DataTitles_length = DataTitles.length;
		int list_size = listservlet.size();
		if(list_size<endRows){
			endRows = list_size;
		}
		User user; 
		for (int i = startRows, pagecont = 0; i < endRows; i++, pagecont++) {
			user = listservlet.get(i);
			if (i % 2 == 0) {
				dateTable.append("<tr id=\"tr" + pagecont + "\" xh=\"" + pagecont + "\" "
								+"onclick=\"onClickTr(this)\" "
								+"ondblclick=\"onDblClickTr(this)\" "
								+"style=\"background-color:#ffffff;cursor:pointer;\" " 
								+">");
										
			} else {
				dateTable.append("<tr id=\"tr" + pagecont + "\" xh=\"" + pagecont + "\" "
								+"onclick=\"onClickTr(this)\" "
								+"ondblclick=\"onDblClickTr(this)\" "
								+"style=\"background-color:#EBEBEB;cursor:pointer;\" " 
								+">");
			}
			
			// ///////////输出Data值
			for (int j = 0; j < DataTitles_length; j++) {
				if(!DataTitle[j][5].equals("N"))
				{
					dateTable.append("<td style=\"width:"+DataTitle[j][1]+"\">\r" +
									"<div class=\"cdata\" style=\""
									+ "height:"
									+ RsHeight
									+ "px;line-height:"											//设置行高
									+ RsHeight
									+ "px;text-align:"
									+ DataTitle[j][2]
									+ ";overflow:hidden;\">");

					if (j == 0) {
						dateTable.append((i + 1) + "</div>\r</td>\r");
					} else {
						dateTable.append(ResponseUtils.filter(user.getValue(Integer.parseInt(DataTitle[j][9])))+ "</div>\r</td>\r");
					}
				}
			}
			// 结束行标签</tr>
			dateTable.append("</tr>\r");
		}
		dateTable.append("<input type=hidden PivColor='Noting' "
				+"PivFontColor='Noting' ValueID='' id='PSTemp' name='PSTemp' value=''></table>\r");
		
		out.println(xmlBuffer.toString() + "^_^" + dateTable.toString());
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
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
	    String userid = request.getParameter("userid")==null?"":Encode.getEncoding(request.getParameter("userid"));
		String usersurname = request.getParameter("usersurname")==null?"":Encode.getEncoding(request.getParameter("usersurname"));
		
	    if(userid==null||userid.equals("undefinded")){ 
	      userid = "";
	    }
	    if(usersurname==null||usersurname.equals("undefinded")){
	      usersurname = "";
	    }

		String filter = "(&";
	    if(!userid.equals("")){
	      filter += "(cn=*" + escapeLdapFilter(userid) + "*)";
	    }
	    if(!usersurname.equals("")){
	      filter += "(sn=*" + escapeLdapFilter(usersurname) + "*)";
	    }
	    filter += ")";
	    if(filter.equals("(&)")){
	      filter = "";
	    }
	    
		// 仅在过滤条件变化时重新查询
		if(!filter.equals(request.getSession().getAttribute(FILTER))){
			UserDAO dao = new UserDAO(filter);
			request.getSession().setAttribute(LIST, dao.getList());
			request.getSession().setAttribute(FILTER, filter);
		}
		
		
		out.println(((List<User>) request.getSession().getAttribute(LIST)).size());
		out.close();
	}

	// 转义LDAP过滤器中的特殊字符
	private static String escapeLdapFilter(String value) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\u0000':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init() throws ServletException {
		int i = DataTitles.length;
		int j = (DataTitles[0].split("#")).length;
		DataTitle = new String[i][j];
		for (int ii = 0; ii < i; ii++) {
			DataTitle[ii] = DataTitles[ii].split("#");
		}
	}
	
	
	public String showTableHeadHtml() {
		StringBuffer dateTable = new StringBuffer();
		dateTable.append("<table frame=below style=\"background-color:#C1E3D2\" width='100%' border=\"0\" cellpadding=\"0\" "
				+"cellspacing=\"0\"  bordercolordark=\"#99CC99\" "
				+"bordercolorlight=\"#cccccc\">\r");
		dateTable.append("<tr class='H'>");

		int DataTitles_length = DataTitles.length;

		for (int j = 0; j < DataTitles_length; j++) {
			if(!DataTitle[j][5].equals("N"))
			{
				dateTable.append("<td style=\"width:"+DataTitle[j][1]+"\">\r"
						+"<div class=\"title\" "
						+"style=\"text-align:center;height:"
						+RsHeight 
						+"px\" "  
						+">"
						+ DataTitle[j][0]  
						+ "</div>\r</td>\r");
			}
		}
		dateTable.append("</tr></table>\r");
		return dateTable.toString();
	}

}
