/*
 * Reports certificate-application data for the CAS user in the session. GET reads the value LDAP
 * holds for that user. If the value is empty or contains APPLY, GET prints a semicolon-separated
 * key=value list from the stored application, or else the user's id and name from the user
 * directory; any other value makes it print false. POST prints a distinguished-name string built
 * from the user's id and organisation.
 */
package pki.servlet;

import db.LDAPDBOperation;
import db.xmlbean.ob.userbaseinfo.dao.UserBaseInfoDAO;
import db.xmlbean.ob.userbaseinfo.model.UserBaseInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.user.dao.UserDAO;
import milara.user.model.User;

import org.bouncycastle.util.encoders.Base64;

import tool.Debug;

/**
 * 返回当前登录用户的证书申请信息(GET)或证书主题(POST)
 */
public class GetUserApplyCertStateServlet extends HttpServlet {
  public static final String CONTENT_TYPE = "text/html; charset=gb2312";
  public void init() throws ServletException {
  }

  public void destroy() {
    super.destroy();
  }
 
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    PrintWriter out = response.getWriter();
    
    String UserId = request.getSession().getAttribute("edu.yale.its.tp.cas.client.filter.user") == null ? "" : (String)request.getSession().getAttribute("edu.yale.its.tp.cas.client.filter.user");
    
    /**********
     * 测试环境下使用测试用户ID
     */
    if(Debug.TEST_LDAP_PKI_CAS_USER){
      UserId = Debug.TEST_LDAP_PKI_CAS_USER_ID;
    }
    
    LDAPDBOperation ldap = LDAPDBOperation.getInstance("ou=people");
    
    String thisUserCertificate = ldap.getUidsCertificate(UserId);
    // The LDAP context is closed right after this single read; nothing later in doGet uses ldap.
    ldap.CloseCTX();
    
    thisUserCertificate = (thisUserCertificate == null ? "" : thisUserCertificate);
    
    // A value containing APPLY anywhere counts as a pending application and takes the same path as
    // an empty one.
    if(thisUserCertificate.equals("")|| thisUserCertificate.indexOf("APPLY") != -1){//数据库中没有对应证书，则证明第一次申请证书
      
      UserBaseInfoDAO dao = new UserBaseInfoDAO();
      
      UserBaseInfo ubi = dao.getApplyingUserBaseInfo( UserId );
      
      if( ubi != null ){
        
        // userCertPassword is printed with nothing after the equals sign, so the last key has an
        // empty value.
        out.print(
            "userId=" + ubi.getUserid() + ";" + 
            "userName="+ ubi.getUsername()+ ";"+
            "userIdentification="+ ubi.getCredential()+ ";"+
            "userEmail="+ ubi.getEmail()+ ";"+
            "userCertPassword="
          );
      
        out.flush();
        out.close();
        
      }else{
        
        UserDAO userdao = new UserDAO();
        // Without a stored application only id and name are returned; if the user is unknown as
        // well, the response body is empty.
        User user = userdao.getUserByUID(UserId);
        
        if(user!=null){
          
          if(Debug.TEST_LOG) System.out.println( "[GetUserApplyCertState : ]"+ user.getUserId() + " == "+user.getUserName() );
          
          out.print(
            "userId=" + user.getUserId() + ";" + 
            "userName="+ user.getUserName()
          );
          
          out.flush();
          out.close();
        
        }else{
          out.flush();
          out.close();
        }
  
        
      }
      
      out.flush();
      out.close();
      
    }else{
      try {
          // The stored value is Base64-decoded and parsed as X.509. A CertificateException is only
          // printed, and the response is false on either outcome.
          ByteArrayInputStream bais =  new ByteArrayInputStream(Base64.decode( thisUserCertificate ));
          CertificateFactory certCF= CertificateFactory.getInstance("X.509");
          X509Certificate userCert= (X509Certificate)certCF.generateCertificate( bais );
          
          bais.close();
      } catch (CertificateException e) {
          e.printStackTrace();
      }
      
      out.print("false");  
        
      out.flush();
      out.close();
    }
    
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    
    String UserId = request.getSession().getAttribute("edu.yale.its.tp.cas.client.filter.user") == null ? "" : (String)request.getSession().getAttribute("edu.yale.its.tp.cas.client.filter.user");
    
    /**********
     * 测试环境下使用测试用户ID
     */
    if(Debug.TEST_LDAP_PKI_CAS_USER){
      UserId = Debug.TEST_LDAP_PKI_CAS_USER_ID;
    }

    UserDAO userdao = new UserDAO();
    User user = userdao.getUserByUID(UserId);
    
    if(user!=null){
      
      PrintWriter out = response.getWriter();
      // The user's O attribute fills OU, with 00001 when it is null, while O and C are fixed. For
      // user u1 with no O, the output starts CN=u1,OU=00001. An unknown user gets an empty body.
      out.print(
            "CN=" + user.getUserId() + "," + 
            "OU="+ (user.getO() == null ? "00001" : user.getO()) +","+
            "O="+ "ACMECORP"+","+
            "C=cn"
          );
      
      out.flush();
      out.close();
      
    }
    
  }
  
  
  

}
