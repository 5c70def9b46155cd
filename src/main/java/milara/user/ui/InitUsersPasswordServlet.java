/*
 * Resets LDAP userPassword values, in bulk through GET or for one account through POST. GET builds
 * an LDAP filter from request parameters, searches under ou=people, can narrow the hits by their
 * current password, then writes a hashed new password to each entry. While it runs it reports
 * progress through static setters on CheckInitPasswordServlet and polls StopInitPasswordServlet so
 * a run can be cancelled between writes. POST looks up a single cn and replaces its password. Both
 * choose the new value by typeOption: "1" takes the last six characters of a 15–18 character
 * carLicense, otherwise the first name component, "2" takes that name component, and anything else
 * takes textValue.
 */
package milara.user.ui;

import db.LDAPDBOperation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tool.Encode;
import tool.SHAUserPassword;

public class InitUsersPasswordServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html";
	/**
	 * With this value password() takes its SHA branch, so every stored value comes from
	 * SHAUserPassword.SHA.
	 */
	private static final String pwdKey = "SHA";
	public static boolean InitState=true;
	public void init() throws ServletException {
	}
	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Marks the run as in progress before any work, so a poller reads "false" until the final
		// reset to "true" after the loop.
		CheckInitPasswordServlet.setCompliteState("false");
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		int isSucc = 1;
		int Current=0;
		boolean ifStop=false;
		
		String checkAll = request.getParameter("checkAll");
		String usertype =request.getParameter("usertype")==null?"":Encode.getEncoding(request.getParameter("usertype"));
		String typeOption = request.getParameter("typeOption")==null?"":Encode.getEncoding(request.getParameter("typeOption"));
		String ou = request.getParameter("selectValue")==null?"":Encode.getEncoding(request.getParameter("selectValue"));
		
		String filter = "";
		// 是否空密码
		String con_pwdisnull= request.getParameter("pwdisnull")==null?"": Encode.getEncoding(request.getParameter("pwdisnull"));

		// Selection mode ANDs a title substring with an OR of exact uid matches taken from
		// ckbvalue split on ";". For example, ckbvalue "a;b" with an empty usertype gives
		// "(&(|(uid=a)(uid=b)))".
		if (!"true".equals(checkAll)) {
			filter = filter + "(&";
			if (!"".equals(usertype)) {
				filter = filter + "(title=*" + escapeFilterValue(usertype) + "*)";
			}
			
			String ckbvalue = request.getParameter("ckbvalue")==null?"":request.getParameter("ckbvalue");
			String[] ids = ckbvalue.split(";");
			String search_id = "(|";
			for (int i = 0; i < ids.length; i++) {
				search_id = search_id + "(uid=" + escapeFilterValue(ids[i]) + ")";
			}
			search_id = search_id + ")";
			if (!search_id.equals("(|)")) {
				filter = filter + search_id;
			}
			filter = filter + ")";
			
			// If no clause was added, an empty filter is passed to the search.
			if(filter.equals("(&)")){
				filter="";
			}
		} else {
			String con_searchuid = request.getParameter("searchuid")==null?"":request.getParameter("searchuid");
			String con_searchname = request.getParameter("searchname")==null?"":Encode.getEncoding(request.getParameter("searchname"));
			String con_searchmail = request.getParameter("searchmail")==null?"":Encode.getEncoding(request.getParameter("searchmail"));
			String con_department = request.getParameter("search_department")==null?"": Encode.getEncoding(request.getParameter("search_department"));
			String con_organization = request.getParameter("search_organization")==null?"":Encode.getEncoding(request.getParameter("search_organization"));
			String con_grade = request.getParameter("search_grade")==null?"": Encode.getEncoding(request.getParameter("search_grade"));
			String con_speciality = request.getParameter("search_speciality")==null?"":Encode.getEncoding(request.getParameter("search_speciality"));
			String isyjs = request.getParameter("isyjs") == null ? "" : Encode.getEncoding(request.getParameter("isyjs"));
			if (con_searchuid.equals("undefined")|| con_searchuid == null) {
				con_searchuid = "";
			}
			if (con_searchname.equals("undefined")|| con_searchname == null) {
				con_searchname = "";
			}
			if (con_searchmail.equals("undefined")|| con_searchmail == null) {
				con_searchmail = "";
			}
			if (con_department.equals("undefined")|| con_department == null) {
				con_department = "";
			}
			if (con_organization.equals("undefined")|| con_organization == null) {
				con_organization = "";
			}
			if (con_grade.equals("undefined")|| con_grade == null) {
				con_grade = "";
			}
			if (con_speciality.equals("undefined")|| con_speciality == null) {
				con_speciality = "";
			}
			
			// Search mode ANDs substring matches on cn, sn, mail, l and title and a prefix match
			// on o. When isyjs is "1" it also excludes entries whose carLicense equals "-".
			filter="(&";
			if(!con_searchuid.equals("")){
				filter=filter + "(cn=*" + escapeFilterValue(con_searchuid) + "*)";
			}
			if(!con_searchname.equals("")){
				filter=filter + "(sn=*" + escapeFilterValue(con_searchname) + "*)";
			}
			if(!con_searchmail.equals("")){
				filter=filter + "(mail=*" + escapeFilterValue(con_searchmail) + "*)";
			}
			if(!con_department.equals("")){
				filter = filter + "(o=" + escapeFilterValue(con_department) + "*)";
			}
			if(!con_speciality.equals("")){
				filter = filter + "(st=*" + escapeFilterValue(con_speciality) + ")";
			}
			if(!con_grade.equals("")){
				filter = filter + "(l=*" + escapeFilterValue(con_grade) + "*)";
			}
			if(!"".equals(usertype)){
				filter = filter + "(title=*"+escapeFilterValue(usertype)+"*)";
			}
			if ("1".equals(isyjs)) {
				filter = filter + "(!(carLicense=-))";
			}
			filter=filter+")";
			// With no criteria given, this falls back to matching every entry under ou=people.
			if(filter.equals("(&)")){
				filter="cn=*";
			}
			//得到用户所在部门的人员
		}
		
		LDAPDBOperation ldap = LDAPDBOperation.getInstance("ou=people");
		List retList = new ArrayList();
		retList = ldap.search("", filter);
		
		List list=new ArrayList();
		
		// Keeps entries whose userPassword is null or the text "null". Entries with no
		// userPassword attribute at all are also kept, because flag stays true.
		if("true".equals(con_pwdisnull)&&"true".equals(checkAll)){//初始化全部空密码
			for(int i=0;i<retList.size();i++){
				String[][] node=(String[][])retList.get(i);
				boolean flag=true;
				for(int j=0;j<node.length;j++){
					String nodeValue=node[j][0];
					if(!("userPassword").equals(nodeValue)){
						flag=true;
					}else{
						if(node[j][1]==null||"null".equals(node[j][1])){
							list.add(node);
						}
						flag=false;
						break;
					}
				}
				if(flag){
					list.add(node);
				}
			}
		}//初始化密码为指定值的用户
		else if("true".equals(checkAll)
				&&!con_pwdisnull.equals("")
				&&!"true".equals(con_pwdisnull)){
			// Here pwdisnull carries a plaintext password. It is hashed so it can be compared with
			// the stored hash; matching entries and entries without userPassword are kept.
			con_pwdisnull=SHAUserPassword.SHA(con_pwdisnull);
			for(int i=0;i<retList.size();i++){
				String[][] node=(String[][])retList.get(i);
				boolean flag=true;
				for(int j=0;j<node.length;j++){
					String nodeValue=node[j][0];
					if(!("userPassword").equals(nodeValue)){
						flag=true;
					}else{
						String datapwd=node[j][1]==null?"":node[j][1];
						if(datapwd.equals(con_pwdisnull)){
							list.add(node);
						}
						flag=false;
						break;
					}
				}
				if(flag){
					list.add(node);
				}
			}
		}else{
			// In every other combination, all search hits are processed.
			list=retList;
		}
		
		//得到部门的人员信息
		int list_size=list.size();
		if (list != null && list_size> 0) {
			// Publishes the total so the progress poller can show done/total.
			CheckInitPasswordServlet.setInitCount(list_size);
			for (int k = 0; k < list_size&&!ifStop; k++) {//ifStop当点击停止初始化时，值为true,停止初始化密码
				// Row 0 identifies the entry by node[0][0], and row 1 is the attribute name/value
				// pair to write. Rows that stay empty are left to modifyExistAttributeValue.
				String[][] modifynode = new String[2][2];
				String[][] node = (String[][]) list.get(k);
				modifynode[0][0] = node[0][0];
				modifynode[1][0] = "userPassword";
				String attributeValue = "";
				if (typeOption.equals("1")) {
					// 身份证后6位，无身份证号时为帐号
					attributeValue = password(node[0][0].split(",")[0].split("=")[1]);
					if (node != null && node.length > 0) {
						for (int i = 0; i < node.length; i++) {
							if (node[i][0].equals("carLicense")) {
								String idcard = node[i][1];
								if (idcard.length() >= 15 && idcard.length() <= 18) {
									attributeValue = password(idcard.substring(
											idcard.length() - 6, idcard.length()));
								} else {
									attributeValue = password(node[0][0].split(",")[0]
											.split("=")[1]);
								}

								break;
							}
						}
					}
				} else if (typeOption.equals("2")) {
					attributeValue = password(node[0][0].split(",")[0]
							.split("=")[1]);
				} else {
					// textValue is read again for each entry, but it is the same request value, so
					// every user gets the same hash.
					String password = request.getParameter("textValue")==null?"":Encode.getEncoding(request.getParameter("textValue"));
					attributeValue = password(password);
				}
				
				modifynode[1][1] = attributeValue;
				try {
					// This is checked before each write, so a stop takes effect before the next
					// entry is changed. The flag is cleared so the next run starts unstopped, and
					// a stopped run still reports 1.
					if(StopInitPasswordServlet.getStopInit()){//当点击停止初始化时
						ifStop=true;
						StopInitPasswordServlet.setStopInit(false);
						CheckInitPasswordServlet.setCompliteState("true");
						isSucc = 1;
						break;
					}
					ldap.modifyExistAttributeValue(modifynode, ou);//给modifynode[][]中有数据的字段赋值
					// Only successful writes are counted. A failure sets isSucc to 0 but the loop
					// carries on with the next entry.
					Current++;
					CheckInitPasswordServlet.setCompliteCount(Current);
				} catch (Exception e) {
					System.out.println("\n异常数据 : "+modifynode[0][0]+"="+modifynode[0][1]+"\n");
					isSucc = 0;
				}
			}
		}
		ldap.CloseCTX();
		CheckInitPasswordServlet.setCompliteState("true");
		out.println(isSucc);
		out.flush();
		out.close();
	}

	/**
	 * Returns the SHAUserPassword.SHA hash of pwd. The MD5 branch would leave the empty string.
	 */
	public String password(String pwd){
		String password="";
		if(pwdKey.equals("MD5")){
			// MD5 不支持，返回空密码
		}else{
			password=SHAUserPassword.SHA(pwd);
			
		}
		return password;
	}

	// 转义LDAP过滤器中的特殊字符
	private static String escapeFilterValue(String value) {
		// Replaces backslash, *, (, ) and NUL with their \hex escapes so user text matches
		// literally, e.g. "a*(b" becomes "a\2a\28b".
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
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
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Resets one user's password and writes "true" or "false" to the response.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		boolean state = false;
		String userId = request.getParameter("userId")==null?"":request.getParameter("userId");
		// textValue is hashed up front and is kept only when typeOption is neither "1" nor "2".
		String password = request.getParameter("textValue")==null?"":password(request.getParameter("textValue"));
		String ou = request.getParameter("selectValue")==null?"":Encode.getEncoding(request.getParameter("selectValue"));
		String typeOption = request.getParameter("typeOption")==null?"":Encode.getEncoding(request.getParameter("typeOption"));
		LDAPDBOperation ldap = LDAPDBOperation.getInstance("ou=people");
		String[][] modifynode = new String[2][2];
		// Searches within the selected ou for an exact cn and uses only the first hit. With no
		// hit, nothing is written and the response is false.
		List list=ldap.search(ou, "cn="+escapeFilterValue(userId));
		if(list.size()>0){
		String[][] node =(String[][])list.get(0);
		modifynode[0][0]=node[0][0];
		modifynode[1][0]="userPassword";
		if (typeOption.equals("1")) {
			// 身份证后6位，无身份证号时为帐号
			password = password(modifynode[0][0].split(",")[0].split("=")[1]);
			if (node != null && node.length > 0) {
				for (int i = 0; i < node.length; i++) {
					if (node[i][0].equals("carLicense")) {
						String idcard = node[i][1];
						if (idcard.length() >= 15 && idcard.length() <= 18) {
							password = password(idcard.substring(
									idcard.length() - 6, idcard.length()));
						} else {
							password = password(modifynode[0][0]
									.split(",")[0].split("=")[1]);
						}
						break;
					}
				}
			}
		} else if (typeOption.equals("2")) {
			password = password(modifynode[0][0].split(",")[0]
					.split("=")[1]);
		}
		modifynode[1][1] =password;			
		// The boolean from modifyExistAttributeValue becomes the response body.
		state = ldap.modifyExistAttributeValue(modifynode, ou);
		}
		ldap.CloseCTX();
		out.print(state);
		out.flush();
		out.close();
	}
}
