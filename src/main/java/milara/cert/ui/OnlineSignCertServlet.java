package milara.cert.ui;

import db.LDAPDBOperation;
import db.xmlbean.ob.shamatch.dao.SHAMatchDAO;
import db.xmlbean.ob.userbaseinfo.dao.UserBaseInfoDAO;
import db.xmlbean.ob.userbaseinfo.model.UserBaseInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.util.encoders.Base64;

import pki.PkiCa;

import tool.Debug;
import tool.GetDate;
import tool.mail.MailSender;

/**
 * 在线颁发证书Servlet
 */
public class OnlineSignCertServlet extends HttpServlet {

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

		String error = "[OnlineSignCertServlet Error]:\n";
		String SysInfo = "[OnlineSignCertServlet SystemInfo]:\n";
		String UserId = request.getParameter("UserId") == null ? "" : request.getParameter("UserId");
		String starttime = request.getParameter("starttime");
		String endtime = request.getParameter("endtime");
		Date startdate = null;
		Date enddate = null;

		// A date that fails to parse is only printed. Its value stays null and signing still goes
		// ahead.
		try {
			if (StringUtils.isNotEmpty(starttime)) {
				startdate = GetDate.parseStringToDate(starttime);
			} else {
				starttime = null;
			}
			if (StringUtils.isNotEmpty(endtime)) {
				enddate = GetDate.parseStringToDate(endtime);
			} else {
				enddate = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With this debug flag on, the requested UserId is replaced by a fixed test id.
		if (Debug.TEST_LDAP_PKI_CAS_USER) {
			UserId = Debug.TEST_LDAP_PKI_CAS_USER_ID;
		}
		if (!UserId.equals("")) {
			LDAPDBOperation ldap = LDAPDBOperation.getInstance();
			String UserOnlineCertificateRequest = ldap.getUidsCertificate(UserId) == null ? "" : ldap
					.getUidsCertificate(UserId);
			// Math.min keeps substring in range for short values. A 5-character request is logged
			// whole, while longer ones are cut to 20 characters.
			SysInfo += "\t[获取用户证书请求" + "\"" + UserOnlineCertificateRequest.substring(0, Math.min(20, UserOnlineCertificateRequest.length())) + "....\"" + "]\n";
			if (!UserOnlineCertificateRequest.equals("")) {
				if (UserOnlineCertificateRequest.length() <= ("APPLIYING" + "ONLINE").length()) {
					error += "\t[没有获得用户证书请求]\n";
				} else {
					// The stored value carries an "APPLYINGONLINE" marker. It is removed so that
					// only the request itself reaches the CA.
					UserOnlineCertificateRequest = UserOnlineCertificateRequest.replace("APPLYING" + "ONLINE", "");
					SysInfo += "\t[转到CA Center " + "\"" + UserOnlineCertificateRequest.substring(0, Math.min(20, UserOnlineCertificateRequest.length())) + "....\"" + "]\n";
					PkiCa CACenter = PkiCa.getInstance();
					CACenter.setUserId(UserId);
					String usercert = "";

					try {
						SysInfo += "\t[签发]\n";
						usercert = CACenter.onlineSignCert(UserOnlineCertificateRequest, startdate, enddate);
						// state is fixed here from the CA result alone. Failures in the record
						// update, code creation or mail below do not change the reply.
						state = !usercert.equals("");

						// The record is marked as applied and a confirmation code is stored and
						// mailed only after signing returned without one of the listed exceptions.
						try {
							UserBaseInfoDAO userBaseInfoDAO = new UserBaseInfoDAO();
							UserBaseInfo userBaseInfo = userBaseInfoDAO.getApplyingUserBaseInfo(UserId);
							userBaseInfoDAO.XmodifyApplyed(userBaseInfo);
							String randStr = getConfirmPassword();
							new SHAMatchDAO().Xcreate(randStr);
							// 发送信息到用户的邮箱里
							try {
								new MailSender().send(userBaseInfo.getEmail(), randStr);
							} catch (Exception ex) {
							}
						} catch (Exception e) {
						}
					} catch (NoSuchProviderException e) {
						error += "\t[程序提供者名称无效]\n";
					} catch (NoSuchAlgorithmException e) {
						error += "\t[加密算法名称无效]\n";
					} catch (CertificateException e) {
						error += "\t[证书构造失败]\n";
					} catch (InvalidKeyException e) {
						error += "\t[找不到有效的密钥文件]\n";
					} catch (SignatureException e) {
						error += "\t[数字签名失败]\n";
					}

					// usercert is still "" when signing threw, so every caught exception is also
					// logged as a failed issue.
					if (!usercert.equals("")) {
						SysInfo += "\t[签发成功]\n";
					} else {
						error += "\t[签发失败]\n";
					}
				}
			} else {
				error += "\t[证书请求不存在]\n";
			}
		} else {
			error += "\t[用户账号不存在]\n";
		}

		if (Debug.TEST_LOG) {
			System.out.println(SysInfo + error + "[/OnlineSignCertServlet]");
		}

		// The body is only "true" or "false". The collected messages are printed to standard
		// output, and only when TEST_LOG is on.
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

	/**
	 * 生产验证码
	 * 
	 * @return String 返回一个验证码
	 */
	public String getConfirmPassword() {
		SecureRandom rand = new SecureRandom();
		byte[] bytes = new byte[6];

		rand.nextBytes(bytes);

		// Six random bytes encode to exactly 8 Base64 characters (48 bits / 6 = 8), with no '='
		// padding, so substring(0, 8) always keeps the whole code. Lowercasing merges upper and
		// lower case letters, so the code draws from a smaller alphabet.
		return new String(Base64.encode(bytes)).toLowerCase().replaceAll("=", "").substring(0, 8);
	}
}
