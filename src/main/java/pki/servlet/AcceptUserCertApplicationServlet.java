/*
 * Accepts a user's PKCS#10 certificate request over GET and, if it parses, writes it with an
 * APPLYINGONLINE prefix to the user's LDAP entry. The CA settings are read next. If RA processing
 * is on and the current time lies inside the RA window, the request is signed online through
 * PkiCa, but only when CA processing is also on and inside its own window. If RA is on but the
 * time lies outside its window, the pending record is written again. Failures are appended to an
 * error text that is printed to the console only when Debug.TEST_LOG is set. The response body is
 * just the boolean from the first LDAP write.
 */
package pki.servlet;

import db.LDAPDBOperation;
import db.xmlbean.ob.caset.dao.CAsetDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.util.encoders.Base64;
import org.example.ldap.CasetsType;

import pki.PKCS;
import pki.PkiCa;

import tool.Debug;
import tool.GetDate;

public class AcceptUserCertApplicationServlet extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=gb2312";
  public void init() throws ServletException {
  }
  public void destroy() {
    super.destroy();
  }
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    
    String error = "[AcceptUserCertApplicationServlet  Error]:\n";
    String systemInfo = "[AcceptUserCertApplicationServlet  SystemInfomation]:\n";
    
    PrintWriter out = response.getWriter();
    boolean state = false;  
    
    //获取登录当前业务的用户ID
    String casUserId = request.getSession().getAttribute("edu.yale.its.tp.cas.client.filter.user") == null ? "" : (String)request.getSession().getAttribute("edu.yale.its.tp.cas.client.filter.user");
    
    /**
	 * 用于测试业务
	 */
	if(Debug.TEST_LDAP_PKI_CAS_USER){
		casUserId = Debug.TEST_LDAP_PKI_CAS_USER_ID;
	}    
    
    if( !casUserId.equals("") ){ //已获取CAS认证ID
      
      //获取用户申请的证书请求
      String csr = request.getParameter("csr") == null ? "" : request.getParameter("csr");
      
      // Math.min keeps substring from throwing on requests shorter than ten characters, including
      // the empty one.
      systemInfo += "\t[获取证书请求\""+csr.substring( 0, Math.min( 10, csr.length() ) )+"....\"]\n";
      
      if( !csr.equals("") ){ //已获取用户申请的证书请求
      
      // The request is parsed here only as a check; a null result means it could not be read as
      // PKCS#10.
      if( PKCS.getPKCS10Instance( csr ) != null ){ //实例化用户证书请求成功
        
        //保存数据到数据库
        LDAPDBOperation ldap = LDAPDBOperation.getInstance( "ou=people" );
        
        String LDAP_USER_DN = ldap.getDnByUserId( casUserId );   //获取用户的LDAP DN
          
        // This write's result is the only thing sent to the client; the signing steps below never
        // change state.
        state = ldap.userPKCS12( LDAP_USER_DN + ",userPKCS12" , ("APPLYINGONLINE"+csr).getBytes() ); 
        
        /**
         * 读取当前是否是进行RA操作
         */
        CAsetDAO dao = new CAsetDAO();
        CasetsType raset = dao.getCaSetting();
        if( raset.getSetraState() ) {    
        	/**
             * 获取日期
             */
            Date nowdate = new Date();
            String nowtime = GetDate.getDateTimeStr( nowdate );
            
            /**
             * 获取RA开始日期
             */
            String rastarttime = nowtime.substring(0,nowtime.length() - raset.getSetraStarttime().length()) + raset.getSetraStarttime();
            /**
             * 获取RA结束日期
             */
            String raendtime = nowtime.substring(0,nowtime.length() - raset.getSetraEndtime().length()) + raset.getSetraEndtime();
            
            /**
             * 时间判断
             */
            if( GetDate.beforeThisDate(raendtime,nowtime) && GetDate.afterThisDate(rastarttime ,nowtime) ){//当前可以进行RA操作
  
            	//CA中心实例化，进行证书签发
                PkiCa CACenter = PkiCa.getInstance();
                CACenter.setUserId(casUserId);
                String usercert = "";
                /**
                 * 获取当前是否是可以进行CA操作
                 */
                if( raset.getSetcaState() ) {
                    /**
                     * 当前可以进行CA操作
                     */
                    
                	/**
    	             * 获取CA开始日期
    	             */
    	            String castarttime = nowtime.substring(0,nowtime.length() - raset.getSetcaStarttime().length())+ raset.getSetcaStarttime();
    	            /**
    	             * 获取CA结束日期
    	             */
    	            String caendtime = nowtime.substring(0,nowtime.length() - raset.getSetcaEndtime().length()) + raset.getSetcaEndtime();
                	
                	/**
        	         * 时间判断
        	         */
                	if( GetDate.beforeThisDate( caendtime , nowtime ) && GetDate.afterThisDate( castarttime , nowtime ) ){
                		/**
	                	 * 签发证书
	                	 */
	                	try {
	                		// Both optional arguments are passed as null. Each listed exception
	                		// adds its own message to error and leaves usercert empty.
	                		usercert = CACenter.onlineSignCert( csr , null , null );
	                	} catch (NoSuchProviderException npe) {
	                		npe.printStackTrace();
	                		error += "\t[程序提供者名称无效]\n";
	                	} catch (NoSuchAlgorithmException ne) {
	                		ne.printStackTrace();
	                		error += "\t[加密算法名称无效]\n";
	                	} catch (CertificateException ce) {
	                		ce.printStackTrace();
	                		error += "\t[证书构造失败]\n";
	                	} catch (InvalidKeyException ike) {
	                		ike.printStackTrace();
	                		error += "\t[找不到有效的密钥文件]\n";
	                	} catch (SignatureException se) {
	                		se.printStackTrace();
	                		error += "\t[数字签名失败]\n";
	                	}
	                	
                	}
                }
                
              // usercert stays empty if CA processing is off, the time is outside the CA window,
              // or signing threw; each of these adds this error.
              if( usercert.equals("") ){
                 error += "\t[没有进行签名操作，证书构造失败]\n";
              }
            }else{
              /**
               * 重新将用户数据放入数据库中
               * "APPLIYINGONLINE"
               */                
              byte[] data = ("APPLYINGONLINE"+csr).getBytes();
              // The same prefixed request is written again outside the RA window. The result is
              // ignored, so the response still reports the first write.
              ldap.userPKCS12( LDAP_USER_DN + ",userPKCS12" , data );
            }
        }
        
      }else{
        error += "\t[实例化用户证书请求失败]\n";
      }
      
    }else{
      error += "\t[用户证书请求字符串为空]\n";
    }
    
   }else{
     error += "\t[没有获取到用户ID]\n";
   }
    
    if( Debug.TEST_LOG ) System.out.println( 
        systemInfo + error +"[/AcceptUserCertApplicationServlet]"
    );
  
    //输出申请信息的保存结果
    out.print(state);
        
    out.flush();
    out.close();
    
  }

  /**
   * POST requests are accepted but produce an empty response.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  }

}
