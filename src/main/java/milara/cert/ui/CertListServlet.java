package milara.cert.ui;

import db.xmlbean.ob.userbaseinfo.dao.UserBaseInfoDAO;
import db.xmlbean.ob.userbaseinfo.model.UserBaseInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.cert.dao.CertDAO;
import milara.cert.model.Cert;
import milara.user.dao.UserDAO;
import milara.user.model.User;

import tool.Encode;

/**
 * 证书列表Servlet
 */
public class CertListServlet extends HttpServlet {
    public static final String CONTENT_TYPE = "text/xml; charset=gb2312";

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
        response.setContentType(CONTENT_TYPE);

        String con_searchuid = "";
        String con_searchname = "";
        String con_searchserialnum = "";
        String con_search_department = "";
        con_searchuid = request.getParameter("searchuid") == null ? ""
                : Encode.getEncoding(request.getParameter("searchuid"));
        con_searchname = request.getParameter("searchname") == null ? ""
                : Encode.getEncoding(request.getParameter("searchname"));
        con_searchserialnum = request.getParameter("searchserialnumb") == null ? ""
                : Encode.getEncoding(request.getParameter("searchserialnumb"));
        con_search_department = request.getParameter("search_department") == null ? ""
                : Encode.getEncoding(request.getParameter("search_department"));

        String userCert = request.getParameter("usercert") == null ? ""
                : Encode.getEncoding(request.getParameter("usercert"));
        String usertype = request.getParameter("usertype") == null ? ""
                : Encode.getEncoding(request.getParameter("usertype"));

        if (con_searchuid.equals("undefinded"))
            con_searchuid = "";
        if (con_searchname.equals("undefinded"))
            con_searchname = "";
        if (con_searchserialnum.equals("undefinded"))
            con_searchserialnum = "";
        if (con_search_department.equals("undefinded"))
            con_search_department = "";

        String filter = "(&";

        if (!con_searchuid.equals("")) {
            filter += "(uid=*" + escapeLdapFilter(con_searchuid) + "*)";
        }

        if (!con_searchname.equals("")) {
            filter += "(sn=*" + escapeLdapFilter(con_searchname) + "*)";
        }

        if (!con_search_department.equals("")) {
            filter += "(o=" + escapeLdapFilter(con_search_department) + ")";
        }

        filter += "(userPKCS12=*)";

        if (filter.equals("(&)")) {
            filter = "";
        }

        if (!"".equals(usertype)) {
            filter += "(title=*" + escapeLdapFilter(usertype) + "*)";
        }
        filter += ")";

        UserDAO userdao = new UserDAO(filter);
        UserBaseInfoDAO userbaseinfodao = new UserBaseInfoDAO();
        List list = new ArrayList();

        List userlist = userdao.getList();
        StringBuffer sb = new StringBuffer();

        if (userlist != null) {
            CertDAO certdao = new CertDAO();

            for (int i = 0, userlist_size = userlist.size(); i < userlist_size; i++) {
                User user = (User) userlist.get(i);
                Cert cert = new Cert();

                cert.getCertByBase64Cert(certdao.getUserCertStrFromUserPKCS12(user.getValue(User.User_userId)));
                cert.setValue(Cert.PRO_USERUID, user.getValue(User.User_userId));
                cert.setValue(Cert.PRO_USEREMAILADDRESS, user.getValue(User.User_mail));
                cert.setValue(Cert.PRO_USERNAME, user.getValue(User.User_userName));

                if ((cert.getValue(Cert.PRO_SERIALNUMBER).indexOf(con_searchserialnum) == 0)
                        || cert.getValue(Cert.PRO_SERIALNUMBER).equals(con_searchserialnum)) {
                    if (cert.getValue(Cert.PRO_APPLYWAY) == null) {
                        if (cert.getValue(Cert.PRO_SERIALNUMBER) != null
                                && certdao.getCRLBySerialNumber(cert.getValue(Cert.PRO_SERIALNUMBER)) == null) {
                            list.add(cert);
                        }
                    } else {
                        list.add(cert);
                    }
                }
            }
            if (list != null) {
                sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\n");
                sb.append("<xml id=\"CertList\">\n");
                sb.append("  <Certgroup>\n");

                for (int i = 0, list_size = list.size(); i < list_size; i++) {
                    Cert cert = (Cert) list.get(i);
                    String certState = cert.getValue(Cert.PRO_BASE64CERT);
                    if (certState != null) {
                        if ("".equals(userCert) || certState.startsWith(userCert.trim())
                                || (!certState.startsWith("APPLYING") && userCert.trim().equals("NOCERT"))) {
                            UserBaseInfo userbaseinfo = null;
                            sb.append("     <cert>\n");
                            userbaseinfo = userbaseinfodao.getApplyingUserBaseInfo(cert.getValue(Cert.PRO_USERUID));
                            sb.append("         <rId>");
                            sb.append("<![CDATA[" + (i + 1) + "]]>");
                            sb.append("</rId>\n");

                            sb.append("         <serialnumber>");
                            sb.append("<![CDATA["
                                    + (cert.getValue(Cert.PRO_SERIALNUMBER).equals("") ? " -- " : cert.getValue(Cert.PRO_SERIALNUMBER))
                                    + "]]>");
                            sb.append("</serialnumber>\n");

                            sb.append("         <uid>");
                            sb.append("<![CDATA["
                                    + (cert.getValue(Cert.PRO_USERUID) == null ? "" : cert.getValue(Cert.PRO_USERUID)) + "]]>");
                            sb.append("</uid>\n");

                            sb.append("         <name>");
                            sb.append("<![CDATA["
                                    + (cert.getValue(Cert.PRO_USERNAME) == null ? "" : cert.getValue(Cert.PRO_USERNAME))
                                    + "]]>");
                            sb.append("</name>\n");

                            sb.append("         <availabletime>");
                            sb.append("<![CDATA["
                                    + (cert.getValue(Cert.PRO_NOTBEFOR) == null ? "" : cert.getValue(Cert.PRO_NOTBEFOR))
                                    + " -- "
                                    + (cert.getValue(Cert.PRO_NOTAFTER) == null ? "" : cert.getValue(Cert.PRO_NOTAFTER)) + "]]>");
                            sb.append("</availabletime>\n");

                            sb.append("         <signway>");
                            sb.append("<![CDATA["
                                    + (cert.getValue(Cert.PRO_APPLYWAY) == null ? "ONLINE" : cert.getValue(Cert.PRO_APPLYWAY))
                                    + "]]>");
                            sb.append("</signway>\n");

                            sb.append("         <certstate>");
                            sb.append("<![CDATA["
                                    + (certState.indexOf("APPLYING") != -1
                                            && certState.length() > ("APPLYING" + "OFFLINE").length() ? "身份已审核"
                                            : certState.indexOf("APPLYING") == -1 ? "证书已颁发" : "身份待审核") + "]]>");
                            sb.append("</certstate>\n");

                            sb.append("         <privatekeypassword>");
                            sb.append("<![CDATA["
                                    + (userbaseinfo == null ? "" : userbaseinfo.getCertargs().getPrivatekeypwd()) + "]]>");
                            sb.append("</privatekeypassword>\n");

                            sb.append("         <credential>");
                            sb.append("<![CDATA[" + (userbaseinfo == null ? "" : userbaseinfo.getCredential()) + "]]>");
                            sb.append("</credential>\n");

                            sb.append("\t\t\t<email>");
                            sb.append("<![CDATA[" + (userbaseinfo == null ? "" : userbaseinfo.getEmail()) + "]]>");
                            sb.append("</email>\n");

                            sb.append("         <usetime>");
                            sb.append("<![CDATA[" + (userbaseinfo == null ? "" : userbaseinfo.getCertargs().getUsetime()) + "]]>");
                            sb.append("</usetime>\n");

                            sb.append("         <certoption>");
                            sb.append("<![CDATA["
                                    + ((cert.getValue(Cert.PRO_APPLYWAY) == null || cert.getValue(Cert.PRO_APPLYWAY).equals("ONLINE")) ? "checked" : (certState
                                            .indexOf("APPLYING") == -1 ? "true" : "false")) + "]]>");
                            sb.append("</certoption>\n");

                            sb.append("     </cert>\n");
                        }
                    }
                }
                sb.append("  </Certgroup>\n");
                sb.append("</xml>\n");
            }
        }

        PrintWriter out = response.getWriter();
        out.print(sb.toString());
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

    /**
     * Escapes characters that have a special meaning in LDAP search filters.
     */
    private static String escapeLdapFilter(String value) {
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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
            case '\u0000':
                escaped.append("\\00");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
