package milara.cert.ui;

import db.xmlbean.ob.userbaseinfo.dao.UserBaseInfoDAO;
import db.xmlbean.ob.userbaseinfo.model.UserBaseInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pki.PkiCa;
import pki.UserCertificateAttribute;

/**
 * 离线签发证书Servlet
 */
public class OfflineSignCertServlet extends HttpServlet {
    public static final String CONTENT_TYPE = "text/html; charset=gb2312";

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
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        out.println("<HTML>");
        out.println("  <HEAD><TITLE>A Servlet</TITLE></HEAD>");
        out.println("  <BODY>");
        out.print("    This is ");
        out.print(this.getClass());
        out.println(", using the GET method");
        out.println("  </BODY>");
        out.println("</HTML>");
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
        response.setContentType("text/html; charset=gb2312");
        PrintWriter out = response.getWriter();
        boolean state = false;

        // A missing UserId is treated as empty, which skips signing entirely.
        String userId = request.getParameter("UserId") == null ? "" : request.getParameter("UserId");
        String error = "";

        if (!userId.equals("")) {
            UserBaseInfoDAO userbaseinfodao = new UserBaseInfoDAO();
            UserBaseInfo userbaseinfo = userbaseinfodao.getApplyingUserBaseInfo(userId);

            // Without an applying record for this id, nothing is signed and the reply stays
            // "false".
            if (userbaseinfo != null) {
                // The subject name, validity period and private key password all come from the
                // stored applying record, not from the request.
                UserCertificateAttribute certinfo = new UserCertificateAttribute(userbaseinfo.getX509name());
                PkiCa CA = PkiCa.getInstance();
                // The user id is set on the CA object before signing, so the call below runs for
                // this user.
                CA.setUserId(userId);

                try {
                    // Success is judged only by whether one of the caught exceptions occurs. No
                    // return value is checked, so a call that returns normally counts as signed.
                    CA.offlineSignCert(certinfo.getX509Name(), certinfo.getUseTime(userbaseinfo.getCertargs().getUsetime()),
                            certinfo.getUserPrivateKeyPassword(userbaseinfo.getCertargs().getPrivatekeypwd()));
                } catch (NoSuchProviderException e) {
                    e.printStackTrace();
                    error += "程序提供者名称无效";
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    error += "加密算法名称无效";
                } catch (CertificateException e) {
                    e.printStackTrace();
                    error += "证书构造失败";
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                    error += "找不到有效的密钥文件";
                } catch (SignatureException e) {
                    e.printStackTrace();
                    error += "数字签名失败";
                }
                // Each catch appends a message to error, so state is true only when signing
                // finished without any of the listed exceptions.
                state = error.equals("");
            }
        }

        // The body is only "true" or "false". The error text built above is never sent to the
        // client.
        out.print(state);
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
