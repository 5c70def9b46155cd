/*
 * Turns a Struts form into a server certificate. It builds an X.509 subject from the form's
 * college code, encoded college name and server domain, and converts the chosen validity into the
 * number passed to RootCACertGenerate, which creates the certificate in the named keystore. It
 * then records domain, keystore, password, alias and the raw validity text through
 * ServerCertStateDAO. An exception from either step leads to the "fail" forward; otherwise the
 * action goes to "success".
 */
package pki.servercerts;

import db.xmlbean.ob.servercertstate.dao.ServerCertStateDAO;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.bouncycastle.asn1.x509.X509Name;

import pki.cacerts.RootCACertGenerate;

import tool.Encode;

public class ServerCertAction extends Action{

	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		ServerCertForm vo = (ServerCertForm)actionForm;
	    //创建证书主题信息
	    Vector oids = new Vector();
	    // X509Name pairs this OID vector with the value vector below by position, so both must
	    // keep the order C, O, OU, CN, E.
	    oids.addElement(X509Name.C);
	    oids.addElement(X509Name.O);
	    oids.addElement(X509Name.OU);
	    oids.addElement(X509Name.CN);
	    oids.addElement(X509Name.E);
	    Vector attributes = new Vector();
	    attributes.addElement("cn");
	    attributes.addElement(vo.getCollegeCode());
	    attributes.addElement( Encode.getEncoding( vo.getCollegeGB() ) );
	    attributes.addElement(vo.getServerDomain());
	    attributes.addElement(vo.getServerDomain() + "@" + vo.getCollegeCode() + ".com");
	    
	    X509Name x509Name = new X509Name(oids, attributes);
	    
	    //创建新的证书
	    RootCACertGenerate generaRootCert = new RootCACertGenerate();
	    int useTime = 0;
	    // parseInt runs outside the try, so a null or non-numeric availableTime throws
	    // NumberFormatException out of execute instead of reaching "fail". The switch then
	    // rewrites the value: 30 stays 30, 90 becomes 3, 180 becomes 6, 365 becomes 1 and 3650
	    // stays 3650; any other number passes through unchanged.
	    useTime = Integer.parseInt(vo.getAvailableTime());
	    switch(useTime){
	    	case 30 :
	    		useTime = 30;
	    		break;
	    	case 90 :
	    		useTime = 3;
	    		break;
	    	case 180 :
	    		useTime = 6;
	    		break;
	    	case 365 :
	    		useTime = 1;
	    		break;
	    	case 3650 :
	    		useTime = 3650;
	    		break;	    	
	    }
	    try{
	    	generaRootCert.generateServerCert(x509Name, useTime, vo.getKeystoreName(), vo.getKeyAlias(), vo.getAccessPwd());
	    	
		    //保存到数据库中
		    ServerCertStateDAO serverCertStateDAO = new ServerCertStateDAO();
		    // The stored validity is the form's original text, not the rewritten useTime.
		    serverCertStateDAO.Xcreate(vo.getServerDomain(), vo.getKeystoreName(), vo.getAccessPwd(), vo.getKeyAlias(), vo.getAvailableTime());
			return actionMapping.findForward("success");
	    } catch( Exception e ){
	    	e.printStackTrace();
	        return actionMapping.findForward("fail");
	     }
	}
	
}
