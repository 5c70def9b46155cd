/*
 * Applies a create, modify or delete from a submitted RefuseIPForm to the XML-backed refused IP
 * list, then forwards to "success" or "fail" depending on the DAO result.
 */
package db.xmlbean.ob.refuseip.ui;

import db.xmlbean.ob.refuseip.dao.RefuseIPDAO;
import db.xmlbean.ob.refuseip.model.RefuseIP;
import db.xmlbean.ob.refuseip.model.RefuseIPForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import tool.Encode;

public class RefuseIPAction extends Action{
	
	public ActionForward execute(  
            ActionMapping actionMapping,  
            ActionForm actionForm,  
            HttpServletRequest httpServletRequest,  
            HttpServletResponse httpServletResponse) {  
		
		boolean success = false;
		
		// 获取表单参数
		RefuseIPForm form = (RefuseIPForm)actionForm;
		// The RefuseIP from the form supplies value 0, the IP, which identifies the row for all
		// three operations.
		RefuseIP refuseIP = form.getRefuseIP();
		
		// 获取操作类型，如果参数为空，则赋值为空字符串，否则转换编码后赋值到 typeOption 变量中
		String typeOption = (form.getTypeOption() == null) ? "" : Encode.getEncoding( form.getTypeOption() );
		
		// 构造 BeanDAO
		RefuseIPDAO dao = new RefuseIPDAO();
		
		// A new DAO rereads the file on every request. Any typeOption other than the three
		// upper-case values leaves success false and forwards to fail.
		if(typeOption.equals( "CREATE" ))
			success = dao.Xcreate(refuseIP);
		else if (typeOption.equals( "MODIFY" ))
			success = dao.Xmodify(refuseIP);
		else if (typeOption.equals( "DELETE" ))
			success = dao.Xdelete(refuseIP);
		
		// 返回结果界面
		if (success == true)
			return actionMapping.findForward("success");
		else
			return actionMapping.findForward("fail");
    }

}
