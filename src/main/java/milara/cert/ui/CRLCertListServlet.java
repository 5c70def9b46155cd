/*
 * Answers GET requests with an XML list of revoked certificates. doGet turns the optional uid,
 * name and serial number parameters into a substring filter, escaping each value, and passes it to
 * CertDAO. It then keeps only entries whose revocation time passes the start and end checks and
 * writes each one as a crlcert element with CDATA values. POST only returns a fixed HTML page.
 */
package milara.cert.ui;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.cert.dao.CertDAO;
import milara.cert.model.Cert;

import tool.Encode;
import tool.GetDate;

public class CRLCertListServlet extends HttpServlet {
	/**
	 * The gb2312 charset matches the encoding declared in the XML prologue that doGet writes.
	 */
	public static final String CONTENT_TYPE = "text/xml; charset=gb2312";

	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();

		String con_searchuid="";	//请求参数：批量默认为空，用户名称或工号(过滤查询)
		String con_searchname=""; //请求参数：批量默认为空，用户名称或工号(过滤查询)
		String con_searchserialnum="";	//请求参数：批量默认为空，序列号(过滤查询)
		String starttime="";//请求参数：批量默认为空，起始时间(过滤查询)
		String endtime="";	//请求参数：批量默认为空，截至时间(过滤查询)

		Date date=new Date();
		con_searchuid=request.getParameter("uid")==null?"":Encode.getEncoding(request.getParameter("uid"));//工号
		con_searchname=request.getParameter("name")==null?"":Encode.getEncoding(request.getParameter("name"));//用户名称
		con_searchserialnum=request.getParameter("serialnumber")==null?"":Encode.getEncoding(request.getParameter("serialnumber"));//序列号
		starttime=request.getParameter("starttime")==null?"":request.getParameter("starttime");//起始时间(过滤查询)
		endtime=request.getParameter("endtime")==null?"":request.getParameter("endtime");//截至时间(过滤查询)

		// A value equal to the literal "undefinded" is treated like a missing parameter.
		if(con_searchuid.equals("undefinded")){//服务器传受受undefined
			con_searchuid="";
		}
		if(con_searchname.equals("undefinded")){//服务器传受受undefined
			con_searchname="";
		}
		if(con_searchserialnum.equals("undefinded")){//服务器传受受undefined
			con_searchserialnum="";
		}
		//起始时间(过滤查询)与截至时间(过滤查询)
		if(starttime.equals("")||starttime.equals("undefinded")){
			starttime= "1984-12-27 11:59:00";//默认为证书最低的发出时间
		}else{
			// A start day D from the request becomes "D 00:00:00" and an end day becomes "D
			// 23:59:59", so both bounds cover whole days; after these two blocks neither string is
			// empty.
			starttime=starttime+" 00:00:00";
		}
		if(endtime.equals("")||endtime.equals("undefinded")){
			endtime= GetDate.getDateTimeStr(date);//默认为当前时间
		}else{
			endtime=endtime+" 23:59:59";
		}
			
		//组装过滤器
		String filter="(&";
		if(!con_searchuid.equals("")){
			// With uid a*b the term becomes (uid=*a\2ab*): the outer stars match the value
			// anywhere, while a star typed by the user stays literal.
			filter+="(uid=*"+escapeFilterValue(con_searchuid)+"*)";
		}
		if(!con_searchname.equals("")){
			filter+="(sn=*"+escapeFilterValue(con_searchname)+"*)";
		}
		if(!con_searchserialnum.equals("")){
			filter+="(cn=*"+escapeFilterValue(con_searchserialnum)+"*)";
		}
		filter+=")";
		// With no search terms only "(&)" is left, and it is replaced by an empty filter.
		if(filter.equals("(&)")){
			filter="";//如果过滤器内容为空，查所有
		}
		CertDAO crlcertdao=new CertDAO(filter);
		List list=crlcertdao.getList();

		StringBuffer sb=new StringBuffer();//开始组织返回结果字串
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\n");
		sb.append("  <xml id=\"CRLCertList\">\n");
		sb.append("    <CRLCertgroup>\n");
		//for遍历CRLCert，将其各属性数值拼成xml,如:serialnumber=<![CDATA[1]]>,uid=<![CDATA[2]]>,name=<![CDATA[]]>,revokedate=<![CDATA[3]]>
		if(list!=null){
			for(int i=0,list_size=list.size();i<list_size;i++){
				Cert cert=(Cert)list.get(i);
				// starttime and endtime are never empty at this point, so the afterThisDate and
				// beforeThisDate results on the revocation date decide whether the entry is
				// written.
				if((starttime.equals(""))||(GetDate.afterThisDate(starttime,cert.getValue(Cert.PRO_REVOKEDATE)))
						&&((endtime.equals(""))||(GetDate.beforeThisDate(endtime,cert.getValue(Cert.PRO_REVOKEDATE))))){
					sb.append("      <crlcert>\n");
					// rId is the position in the DAO list plus one, so numbers skip where the date
					// check leaves entries out.
					sb.append("        <rId>");sb.append("<![CDATA["+(i+1)+"]]>");sb.append("</rId>\n");
					sb.append("        <serialnumber>");sb.append("<![CDATA["+cert.getValue(Cert.PRO_SERIALNUMBER)+"]]>");sb.append("</serialnumber>");
					sb.append("        <uid>");sb.append("<![CDATA["+cert.getValue(Cert.PRO_USERUID)+"]]>");sb.append("</uid>\n");
					sb.append("        <name>");sb.append("<![CDATA["+cert.getValue(Cert.PRO_USERNAME)+"]]>");sb.append("</name>\n");
					sb.append("        <revokedate>");sb.append("<![CDATA["+cert.getValue(Cert.PRO_REVOKEDATE)+"]]>");sb.append("</revokedate>\n");
					sb.append("      </crlcert>\n");
				}
			}
			sb.append("    </CRLCertgroup>\n");
			sb.append("  </xml>");
			
		}//if(list!=null);
		out.print(sb.toString());//返回sb;
		
		out.flush();
		out.close();
	}

	// 转义LDAP过滤器中的特殊字符
	private static String escapeFilterValue(String value) {
		// Each character is handled once, so writing \5c for a backslash never re-escapes the
		// backslashes added for other characters; for example a(b* becomes a\28b\2a.
		StringBuilder escaped=new StringBuilder();
		for(int i=0;i<value.length();i++){
			char c=value.charAt(i);
			switch(c){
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

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out
				.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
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

	public void init() throws ServletException {
	}

}
