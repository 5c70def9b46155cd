/*
 * Answers directory searches for a password-initialisation page. Both GET and POST read the same
 * search parameters, treat missing or "undefined" values as empty, and build an LDAP AND filter
 * from escaped values for UserDAO. GET then narrows the matches by password state, pages them into
 * an XML block and an HTML table, and writes both joined by "^_^". POST writes only the number of
 * matches. init must run before any table output, because it splits DataTitles into the DataTitle
 * grid that supplies column captions, widths and alignment.
 */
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

import tool.Encode;
import tool.SHAUserPassword;

/**
 * 
 * <p>Title: 密码初始化查询</p>
 *
 */
public class UserInitPwdListServlet extends HttpServlet {
	/**
	 * Used for both responses, although the GET body holds an XML block followed by an HTML
	 * fragment that the client separates itself.
	 */
	private static final String CONTENT_TYPE = "text/xml; charset=GBK";
	/**
	 * Row height in pixels, inserted into the height and line-height styles of header and data
	 * cells.
	 */
	private static String RsHeight = "18";
	/**
	 * Each entry holds '#'-separated fields: field 0 is the header caption, field 1 the column
	 * width and field 2 the alignment; later fields are not read here. doGet addresses columns by
	 * position 0 to 5, so the order here must match the order in which cells are written.
	 */
	private static String[] DataTitles = {
			"多选#5%#center#chk#Y#N#N#N#N",
			"序号#5%#center#rId#Y#Y#N#N#N",
			"帐号#18%#center#userId#N#Y#Y#N#N",
			"姓名#20%#center#userName#N#Y#Y#Y#N", 
			"性别#10%#center#userName#N#Y#Y#Y#N",
			"密码#42%#center#userPassword#Y#N#N#N#N"};
	/**
	 * Static grid filled by init, with one row per DataTitles entry, split on '#', and shared by
	 * every request.
	 */
	private static String[][] DataTitle;
	
	/** 销毁Servlet */
	public void destroy() {
		super.destroy();
	}

	/**
	 * doGet
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		
		// The content type is set before getWriter is called, so the GBK charset applies to the
		// writer.
		response.setContentType(CONTENT_TYPE);

		PrintWriter out = response.getWriter();
		// A missing parameter becomes ""; a present one goes through Encode.getEncoding before
		// use.
		String con_searchuid = (request.getParameter("searchuid") == null)?"":Encode.getEncoding(request.getParameter("searchuid"));
		String con_searchname = (request.getParameter("searchname") == null)?"":Encode.getEncoding(request.getParameter("searchname"));
		String con_searchmail = (request.getParameter("searchmail") == null)?"":Encode.getEncoding(request.getParameter("searchmail"));
		String con_department = (request.getParameter("search_department") == null)?"":Encode.getEncoding(request.getParameter("search_department"));
		String con_organization = (request.getParameter("search_organization") == null)?"":Encode.getEncoding(request.getParameter("search_organization"));
		String con_grade = (request.getParameter("search_grade") == null)?"":Encode.getEncoding(request.getParameter("search_grade"));
		String con_speciality = (request.getParameter("search_speciality") == null)?"":Encode.getEncoding(request.getParameter("search_speciality"));
		// pwdisnull is not checked for "undefined". Later it selects one of three password modes:
		// "true", empty, or a plaintext value to compare.
		String con_pwdisnull = (request.getParameter("pwdisnull") == null)?"":Encode.getEncoding(request.getParameter("pwdisnull"));
		String isyjs = (request.getParameter("isyjs") == null)?"":Encode.getEncoding(request.getParameter("isyjs"));
		String usertype = (request.getParameter("usertype") == null)?"":Encode.getEncoding(request.getParameter("usertype"));
		// The literal text "undefined" is handled the same as an absent value.
		if (con_searchuid == null || con_searchuid.equals("undefined")) {
			con_searchuid = "";
		}
		if (con_searchname == null || con_searchname.equals("undefined")) {
			con_searchname = "";
		}
		if (con_searchmail == null || con_searchmail.equals("undefined")) {
			con_searchmail = "";
		}
		if (con_department == null || con_department.equals("undefined")) {
			con_department = "";
		}
		if (con_organization == null || con_organization.equals("undefined")) {
			con_organization = "";
		}
		if (con_grade == null || con_grade.equals("undefined")) {
			con_grade = "";
		}
		if (con_speciality == null || con_speciality.equals("undefined")) {
			con_speciality = "";
		}
		// Each non-empty condition adds one clause to an AND filter. For example, searchuid "ab"
		// and searchname "Li" give "(&(cn=*ab*)(sn=*Li*))".
		String filter = "(&";
		if (!con_searchuid.equals("")) {
			filter += "(cn=*" + escapeFilterValue(con_searchuid) + "*)";
		}
		if (!con_searchname.equals("")) {
			filter += "(sn=*" + escapeFilterValue(con_searchname) + "*)";
		}
		if (!con_searchmail.equals("")) {
			filter += "(mail=*" + escapeFilterValue(con_searchmail) + "*)";
		}
		if (!con_department.equals("")) {
			// Department is matched as a prefix, because it has no leading wildcard.
			filter += "(o=" + escapeFilterValue(con_department) + "*)";
		}
		if (!con_speciality.equals("")) {
			// Speciality is matched as a suffix, because it has only a leading wildcard.
			filter += "(st=*" + escapeFilterValue(con_speciality) + ")";
		}
		if (!con_grade.equals("")) {
			filter += "(l=*" + escapeFilterValue(con_grade) + "*)";
		}
		// An empty usertype adds nothing; any other value adds a substring match on title.
		if ("".equals(usertype)){
		}else {	
			filter += "(title=*" + escapeFilterValue(usertype) + "*)";
		}		
		// With isyjs "1", entries whose carLicense equals "-" are excluded.
		if("1".equals(isyjs)) {
			filter += "(!(carLicense=-))";
		}
		filter += ")";

		// When no clause was added, the bare "(&)" is passed to UserDAO as an empty string.
		if(filter.equals("(&)")){
			filter="";
		}
		System.out.println("password init search filter  "+filter);
		UserDAO dao = new UserDAO(filter);
		List retList = new ArrayList();
		retList = dao.getList();
		List list = new ArrayList();

		// "true" keeps only users whose stored password is null, the text "null", or empty.
		if(("true").equals(con_pwdisnull)) {
			for(int i=0;i<retList.size();i++){
				User po = (User)retList.get(i);
				if(po.getValue(User.User_userPassword)==null||("null").equals(po.getValue(User.User_userPassword))||("").equals(po.getValue(User.User_userPassword))){
					list.add(po);
				}
			}
		}else if(con_pwdisnull.equals("")||("true").equals(con_pwdisnull)){
			list = retList;
		}else {
			// Any other value is hashed with SHAUserPassword.SHA and compared by exact string
			// equality with each stored password. A null stored password counts as "".
			con_pwdisnull  = SHAUserPassword.SHA(con_pwdisnull);
			for(int i=0;i<retList.size();i++){
				String datapwd="";
				User po = (User)retList.get(i);
				if(po.getValue(User.User_userPassword)==null){
					datapwd="";
				}else {
					datapwd = po.getValue(User.User_userPassword);
				}
				if(datapwd.equals(con_pwdisnull)){
					list.add(po);
				}
			}
		}
		
		StringBuffer xmlBuffer = new StringBuffer();
		StringBuffer dateTable = new StringBuffer();
		// A missing bound becomes -1. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		int startRows = (request.getParameter("startRows") == null)?-1:Integer.parseInt(request.getParameter("startRows"));
		int endRows = (request.getParameter("endRows") == null)?-1:Integer.parseInt(request.getParameter("endRows"));

		xmlBuffer.append("<xml id='UserList'>\n");
		xmlBuffer.append("  <UserGroup>\n");
		// XML records are written only when at least one bound was sent. endRows is clamped to the
		// list size first. For example, startRows 20 and endRows 40 with 25 matches write indexes
		// 20 to 24, with rId 21 to 25.
		if(startRows != -1 || endRows != -1){
			int list_size = list.size();
			if(list_size<endRows) endRows = list_size;
			if(list !=null && list.size()>0){

				for(int i = startRows ; i<endRows;i++){
					User po = (User)list.get(i);
					StringBuffer sb = new StringBuffer();
					sb.append("    <user>\n");
					sb.append("         <rId>");sb.append(i+1);sb.append("</rId>\n");
					// Values are wrapped in CDATA, and a null value becomes empty.
					sb.append("         <userId>");sb.append("<![CDATA["+(po.getValue(User.User_userId)==null?"":po.getValue(User.User_userId))+"]]>"); sb.append("</userId>\n");
					sb.append("         <userName>");sb.append("<![CDATA["+(po.getValue(User.User_userName)==null?"":po.getValue(User.User_userName))+"]]>"); sb.append("</userName>\n");
					sb.append("          <sex>"); 
					// In the XML, sex "1" is shown as 男 and any other value, including null, as 女.
					String sex = (po.getValue(User.User_sex)==null?"":po.getValue(User.User_sex)).equals("1")?"男":"女";
					sb.append("<![CDATA["+sex+"]]>");
					sb.append("</sex>\n");
					// The XML password element is always written empty.
					sb.append("          <userPassword>");sb.append("<![CDATA[]]>");sb.append("</userPassword>\n");
					sb.append("    </user>\n");
					xmlBuffer.append(sb);
				}
			}
		}
		//页面表格展示数据
		dateTable.append(showTableHeadHtml());
		dateTable.append("<table frame=hsides width='"+"100%"+"' border=\"1\" cellpadding=\""+0+"\" cellspacing=\""+0+"\" style=\"border-collapse:collapse;background-color:#F2FBF6\" bordercolor=\"#99cc99\">"+"\r");
		int list_size = list.size();
		// endRows is clamped again because the XML block may have been skipped. When neither bound
		// was sent, both stay -1 and no rows are added.
		if(list_size<endRows) endRows = list_size;
		for(int i = startRows,pagecont=0;i<endRows;i++,pagecont++){
			String tr_end=">";
			User user=(User)list.get(i);
			// Shading alternates on the absolute index i, while the tr id and xh attribute use
			// pagecont, which counts from 0 within the page.
			if (i%2==0){
				dateTable.append("<tr id=\"tr"+pagecont+"\" xh=\""+pagecont+"\" style=\"background-color:#ffffff;\" "+tr_end);
			}else{
				dateTable.append("<tr id=\"tr"+pagecont+"\" xh=\""+pagecont+"\" style=\"background-color:#EBEBEB;\" "+tr_end);
			}
			dateTable.append("<td width=\""+DataTitle[0][1]+"\">"+"\r"+"<div class=\"cdata\" style=\"height:"+RsHeight+"px;line-height:"+RsHeight+"px;text-align:"+DataTitle[0][2]+";\">");
			// The checkbox id is the user's uid, HTML-escaped by ResponseUtils.filter. Client code
			// can read the selected ids from it.
			dateTable.append("<input type='checkbox' name='passckb' id='"+ResponseUtils.filter(user.getValue(User.User_uid))+"'>"+"</div>"+"\r"+"</td>"+"\r");

			dateTable.append("<td width=\""+DataTitle[1][1]+"\">"+"\r"+"<div class=\"cdata\" style=\"height:"+RsHeight+"px;line-height:"+RsHeight+"px;text-align:"+DataTitle[1][2]+";\">");
			dateTable.append(i+1+"</div>"+"\r"+"</td>"+"\r");

			dateTable.append("<td width=\""+DataTitle[2][1]+"\">"+"\r"+"<div class=\"cdata\" style=\"height:"+RsHeight+"px;line-height:"+RsHeight+"px;text-align:"+DataTitle[2][2]+";\">");
			dateTable.append(ResponseUtils.filter(user.getValue(User.User_userId))+"</div>"+"\r"+"</td>"+"\r");

			dateTable.append("<td width=\""+DataTitle[3][1]+"\">"+"\r"+"<div class=\"cdata\" style=\"height:"+RsHeight+"px;line-height:"+RsHeight+"px;text-align:"+DataTitle[3][2]+";\">");
			dateTable.append(ResponseUtils.filter(user.getValue(User.User_userName))+"</div>"+"\r"+"</td>"+"\r");

			dateTable.append("<td width=\""+DataTitle[4][1]+"\">"+"\r"+"<div class=\"cdata\" style=\"height:"+RsHeight+"px;line-height:"+RsHeight+"px;text-align:"+DataTitle[4][2]+";\">");
			// In the table, only sex "2" is shown as 女; every other value, including null, is
			// shown as 男.
			String PoSex = ("2".equals(user.getValue(User.User_sex))?"女":"男");
			dateTable.append(PoSex+"</div>"+"\r"+"</td>"+"\r");

			// The password column is written as an empty cell.
			dateTable.append("<td style='line-height:"+RsHeight+"px;' align='"+DataTitle[5][2]+"' width=\""+DataTitle[5][1]+"\">");
			dateTable.append("</td>"+"\r");

			dateTable.append("</tr>"+"\r");			
		}
		// The hidden PSTemp input is placed inside the table just before it is closed.
		dateTable.append("<input type=hidden PivColor='Noting' PivFontColor='Noting' ValueID='' id='PSTemp' name='PSTemp' value=''></table>\r");
		xmlBuffer.append("</UserGroup>\n");
		xmlBuffer.append("  </xml>\n");
		// The client splits the body on "^_^" to get the XML part and the HTML part.
		out.println(xmlBuffer.toString()+"^_^"+dateTable.toString());
		out.close();
	}

	/**
	 * doPost
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		response.setContentType(CONTENT_TYPE);

		PrintWriter out = response.getWriter();
		String con_searchuid = (request.getParameter("searchuid") == null)?"":Encode.getEncoding(request.getParameter("searchuid"));
		String con_searchname = (request.getParameter("searchname") == null)?"":Encode.getEncoding(request.getParameter("searchname"));
		String con_searchmail = (request.getParameter("searchmail") == null)?"":Encode.getEncoding(request.getParameter("searchmail"));
		String con_department = (request.getParameter("search_department") == null)?"":Encode.getEncoding(request.getParameter("search_department"));
		String con_organization = (request.getParameter("search_organization") == null)?"":Encode.getEncoding(request.getParameter("search_organization"));
		String con_grade = (request.getParameter("search_grade") == null)?"":Encode.getEncoding(request.getParameter("search_grade"));
		String con_speciality = (request.getParameter("search_speciality") == null)?"":Encode.getEncoding(request.getParameter("search_speciality"));
		String isyjs = (request.getParameter("isyjs") == null)?"":Encode.getEncoding(request.getParameter("isyjs"));
		String usertype = (request.getParameter("usertype") == null)?"":Encode.getEncoding(request.getParameter("usertype"));
		
		if (con_searchuid == null || con_searchuid.equals("undefined")) {
			con_searchuid = "";
		}
		if (con_searchname == null || con_searchname.equals("undefined")) {
			con_searchname = "";
		}
		if (con_searchmail == null || con_searchmail.equals("undefined")) {
			con_searchmail = "";
		}
		if (con_department == null || con_department.equals("undefined")) {
			con_department = "";
		}
		if (con_organization == null || con_organization.equals("undefined")) {
			con_organization = "";
		}
		if (con_grade == null || con_grade.equals("undefined")) {
			con_grade = "";
		}
		if (con_speciality == null || con_speciality.equals("undefined")) {
			con_speciality = "";
		}
		String filter = "(&";
		if (!con_searchuid.equals("")) {
			filter += "(cn=*" + escapeFilterValue(con_searchuid) + "*)";
		}
		if (!con_searchname.equals("")) {
			filter += "(sn=*" + escapeFilterValue(con_searchname) + "*)";
		}
		if (!con_searchmail.equals("")) {
			filter += "(mail=*" + escapeFilterValue(con_searchmail) + "*)";
		}
		if (!con_department.equals("")) {
			filter += "(o=" + escapeFilterValue(con_department) + "*)";
		}
		if (!con_speciality.equals("")) {
			filter += "(st=*" + escapeFilterValue(con_speciality) + ")";
		}
		if (!con_grade.equals("")) {
			filter += "(l=*" + escapeFilterValue(con_grade) + "*)";
		}
		if ("".equals(usertype)){
		}else {	
			filter += "(title=*" + escapeFilterValue(usertype) + "*)";
		}	
		if("1".equals(isyjs)) {
			filter += "(!(carLicense=-))";
		}
		filter += ")";
		if(filter.equals("(&)")){
			filter="";
		}
		// Unlike doGet, no password narrowing or paging is applied. The body is the size of the
		// whole match list, so it can exceed the rows doGet returns when pwdisnull is set.
		UserDAO dao = new UserDAO(filter);
		List list = new ArrayList();
		list = dao.getList();
		out.println(list.size());
		out.close();
	}

	/**
	 * 功能：表头
	 * @return: String
	 */
	public String showTableHeadHtml(){
		// Builds a one-row header table whose first cell is a select-all checkbox calling the
		// client function selectthis. The other cells take their caption from field 0 and their
		// width from field 1 of DataTitle.
		StringBuffer dateTable = new StringBuffer();
		dateTable.append("<table frame=below style=\"background-color:#C1E3D2\" width='"+"100%"+"' border=\""+0+"\" cellpadding=\""+0+"\" cellspacing=\""+0+"\"  bordercolordark=\"#99CC99\" bordercolorlight=\"#cccccc\">");
		dateTable.append("<tr class='H'>");
		dateTable.append("<td align='center' style=\"width:"+DataTitle[0][1]+"\"><div class=\"title\" ");
		dateTable.append("style=\"text-align:center;height:"+RsHeight+"px\" ");
		dateTable.append(">"+"<input type='checkbox' id='checkbox' onclick='selectthis(this)'>"+"</div></td>");

		// Starts at 1 because column 0 is the checkbox cell. DataTitles.length equals the number
		// of DataTitle rows.
		for(int j=1;j<DataTitles.length; j++){
			dateTable.append("<td align='center' style=\"width:"+DataTitle[j][1]+"\"><div class=\"title\" ");
			dateTable.append("style=\"text-align:center;height:"+RsHeight+"px\" ");
			dateTable.append(">"+DataTitle[j][0]+"</div></td>");
		}

		dateTable.append("</tr></table>");
		return dateTable.toString();
	}
	
	
	/** 初始化Servlet */
	public void init() throws ServletException{
			
		// Sizes the grid from the entry count and the first entry's field count, which is nine
		// fields for each entry here.
		int i=DataTitles.length;
		int j=DataTitles[0].split("#").length;
		DataTitle = new String[i][j];
		for(int ii=0;ii<i;ii++){
			// Each row is replaced by its own split array, so every row's length follows its own
			// entry and the preallocated inner arrays are discarded.
			DataTitle[ii] = DataTitles[ii].split("#");
		}		
		return;
	}

	/** 转义LDAP过滤器值中的特殊字符 */
	private static String escapeFilterValue(String value){
		// Replaces backslash, '*', '(', ')' and NUL with a backslash and two hex digits, so user
		// input is matched literally instead of acting as a wildcard or grouping. For example,
		// "a*(b" becomes "a\2a\28b". Every other character, including non-ASCII text, passes
		// through unchanged, and an empty value returns "".
		StringBuilder sb = new StringBuilder();
		for(int k=0;k<value.length();k++){
			char c = value.charAt(k);
			switch(c){
			case '\\': sb.append("\\5c"); break;
			case '*': sb.append("\\2a"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
