/*
 * Runs one certificate operation chosen by the form's typeOption and forwards to success or fail.
 * CREATE without the online flag creates an offline pending certificate and then the user record.
 * MODIFY updates the user record. DELETE removes the certificate request and then the user record.
 */
package milara.cert.ui;

import db.xmlbean.ob.userbaseinfo.dao.UserBaseInfoDAO;
import db.xmlbean.ob.userbaseinfo.model.UserBaseInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.cert.dao.CertDAO;
import milara.cert.model.Cert;
import milara.cert.model.CertForm;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import tool.Encode;

public class CertAction extends Action {

	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) {
		CertForm vo = (CertForm) actionForm;
		Cert cert=vo.getCert();//用户证书信息
		UserBaseInfo userbaseinfo=vo.getUserBaseInfo();//用户和证书相关信息

		String TYPEOPTION = vo.getTypeOption()==null?"":Encode.getEncoding(vo.getTypeOption());
		String tempisOnline=vo.getIsOnline()==null?"":vo.getIsOnline();
		boolean isOnline=(tempisOnline.equals("true"))?true:false;//"在线"申请导致的操作，（重设密码，在线申请、在线登录）=true;

		CertDAO dao=new CertDAO();
		UserBaseInfoDAO userbaseinfodao=new UserBaseInfoDAO();

		boolean ok=false;
		if (TYPEOPTION.equals("CREATE")) {//离线申请
			// && short-circuits, so Xcreate runs only after createOfflineApplicateCert returns
			// true.
			if(!isOnline){//false为离线申请	
				//先生成离线申请证书，再添加用户和其证书的相关信息
				ok= dao.createOfflineApplicateCert(cert.getValue(Cert.PRO_USERUID))
			    &&userbaseinfodao.Xcreate(userbaseinfo);
			}else{//在线申请
				ok=false;//离线申请不能做在线申请
			}
		} else if (TYPEOPTION.equals("MODIFY")) {//重设密码
			ok=userbaseinfodao.Xmodify(userbaseinfo);
		} else if (TYPEOPTION.equals("DELETE")) {//证书注销
			// Xdelete runs only if deleteUserApplicateCert returned true.
			ok=dao.deleteUserApplicateCert(cert.getValue(Cert.PRO_USERUID))
			&&
			userbaseinfodao.Xdelete(userbaseinfo);
		}
		// Any other typeOption, including an empty one, leaves ok false and forwards to fail.
		if(ok){
			return actionMapping.findForward("success");//成功

		}else{
			return actionMapping.findForward("fail");//失败
		}
	}
}
