/*
 * Records a user's certificate application after checking the identification number they entered;
 * GET and POST do the same work. Both read identification, e-mail and certificate password from
 * the request and load the session's CAS user. If the directory holds no identification for that
 * user, or it equals the entered one, they build a UserBaseInfo with fixed certificate arguments
 * and subject fields. The record is saved through UserBaseInfoDAO.Xcreate, and a boolean derived
 * from that save is printed. Nothing is printed when the check fails or no user id is present.
 */
package pki.servlet;

import db.xmlbean.ob.certargs.model.CertArgs;
import db.xmlbean.ob.userbaseinfo.dao.UserBaseInfoDAO;
import db.xmlbean.ob.userbaseinfo.model.UserBaseInfo;
import db.xmlbean.ob.x509name.model.X509Name;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.user.dao.UserDAO;
import milara.user.model.User;

import tool.Debug;

public class MatchingUserIdentityByIDServlet extends HttpServlet {
  public static final String CONTENT_TYPE = "";
  public void init() throws ServletException {
  }

  public void destroy() {
    super.destroy();
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      response.setContentType(CONTENT_TYPE);
      PrintWriter out = response.getWriter();
      
      /*****
       * 获取用户的基本认证信息.
       */
      String userIdentification = request.getParameter("userIdentification") == null?"":request.getParameter("userIdentification");
      String userEmail = request.getParameter("userEmail") == null?"":request.getParameter("userEmail");
      String userCertPassword = request.getParameter("userCertPassword") == null?"":request.getParameter("userCertPassword");
  
      String UserId = request.getSession().getAttribute("edu.yale.its.tp.cas.client.filter.user") == null ? "" : (String)request.getSession().getAttribute("edu.yale.its.tp.cas.client.filter.user");
      
      /**********
       * 测试环境下使用测试用户ID
       */
      if(Debug.TEST_LDAP_PKI_CAS_USER){
    	  UserId = Debug.TEST_LDAP_PKI_CAS_USER_ID;
      }
      if( !UserId.equals("") ){     
    	   UserDAO userdao = new UserDAO();
       	   User user = userdao.getUserByUID(UserId);           
    		// A null stored identification lets any entered value through. Otherwise the match
    		// must be exact, and a missing parameter compares as the empty string.
    		String user_identification = user.getValue(User.User_identification);
    		if ( user_identification == null || userIdentification.equals(user_identification)) {
    			UserBaseInfo ubi = new UserBaseInfo();
    			ubi.setUserid(UserId);
    			ubi.setUsername(user.getUserName());
    			ubi.setCredential(userIdentification);
    			ubi.setEmail(userEmail);
    					
    			CertArgs certarg = new CertArgs();
    			// Validity is fixed at 365 and the entered password becomes the private-key
    			// password. The subject gets fixed C, OU, O and ST, the user's O as locality
    			// (ldapou when null) and the user id as CN.
    			certarg.setRowId(UserId);
    			certarg.setUsetime("365");
    			certarg.setPrivatekeypwd(userCertPassword);
    			
    			X509Name x509Name = new X509Name();
    			x509Name.setRowId(UserId);
    			x509Name.setC("cn");
    			x509Name.setOU("ACME");
    			x509Name.setO("Acmecorp");
    			x509Name.setST("people");
    			x509Name.setL(user.getO() == null ? "ldapou" : user.getO());
    			x509Name.setCN(UserId);
    					
    			ubi.setCertargs(certarg);
    			ubi.setX509name(x509Name);
    					
    			UserBaseInfoDAO dao = new UserBaseInfoDAO();
    			// With an existing record the printed value is Xcreate's own result; without one
    			// its negation is printed, so a successful first save prints false.
    			if( dao.getUserBaseInfoById( UserId ) != null ){
    				out.print( dao.Xcreate( ubi ) );
    			}else{
    				out.print( !dao.Xcreate( ubi ) );
    			}
    					
    			out.flush();
    			out.close();
    		}
        
      
      }
      
    
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    
    PrintWriter out = response.getWriter();
    
    /*****
     * 获取用户的基本认证信息.
     */
    String userIdentification = request.getParameter("userIdentification") == null?"":request.getParameter("userIdentification");
    String userEmail = request.getParameter("userEmail") == null?"":request.getParameter("userEmail");
    String userCertPassword = request.getParameter("userCertPassword") == null?"":request.getParameter("userCertPassword");

    String UserId = request.getSession().getAttribute("edu.yale.its.tp.cas.client.filter.user") == null ? "" : (String)request.getSession().getAttribute("edu.yale.its.tp.cas.client.filter.user");
    
    /**********
     * 测试环境下使用测试用户ID
     */
    if(Debug.TEST_LDAP_PKI_CAS_USER){
    	UserId = Debug.TEST_LDAP_PKI_CAS_USER_ID;
    }
    
    if( !UserId.equals("") ){
    	//判断当前登录用户身份是否与申请所属用户正确
    	
    	//进行数据库操作,得到用户的基本信息
    	UserDAO userdao = new UserDAO();
        User user = userdao.getUserByUID(UserId);	
        
        	String user_identification = user.getValue(User.User_identification);
        	if ( user_identification == null || userIdentification.equals(user_identification)) {
        	
        		UserBaseInfo ubi = new UserBaseInfo();
		        ubi.setUserid(UserId);
		        ubi.setUsername(user.getUserName());
		        ubi.setCredential(userIdentification);	
		        ubi.setEmail(userEmail);
						
				// The user id goes to the CertArgs and X509Name constructors here, where doGet
				// calls setRowId; the other settings match doGet.
				CertArgs certarg = new CertArgs(UserId);
		        certarg.setUsetime("365");
				certarg.setPrivatekeypwd(userCertPassword);
					
				X509Name x509Name = new X509Name(UserId);
				x509Name.setC("cn");    
				x509Name.setOU("ACME");  
				x509Name.setO("Acmecorp");  
				x509Name.setST("people");  
				x509Name.setL(user.getO() == null ? "ldapou" : user.getO());  
				x509Name.setCN(UserId);
			          
			        
				ubi.setCertargs(certarg);
				ubi.setX509name(x509Name);
					
				//保存到数据库
				UserBaseInfoDAO dao = new UserBaseInfoDAO();
			        
				// Same output rule as doGet: an existing record prints Xcreate's result, and a new
				// one prints its negation.
				if( dao.getUserBaseInfoById( UserId ) != null ){
			        	out.print( dao.Xcreate( ubi ) );
				}else{
			        	out.print( !dao.Xcreate( ubi ) );
				}
			        
				out.flush();
				out.close();
        	}
        
    }
    
  }

}
