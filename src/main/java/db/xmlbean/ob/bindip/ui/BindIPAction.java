/*
 * Handles a Struts form submit by taking the BindIP record from the form and creating, modifying
 * or deleting it through BindIPDAO, chosen by the decoded typeOption value, then forwarding to
 * "success" or "fail".
 */
package db.xmlbean.ob.bindip.ui;

import db.xmlbean.ob.bindip.dao.BindIPDAO;
import db.xmlbean.ob.bindip.model.BindIP;
import db.xmlbean.ob.bindip.model.BindIPForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import tool.Encode;

public class BindIPAction extends Action {
	public BindIPAction() {
		super();
	}

	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) {
		boolean ok = false;
		BindIPForm form = (BindIPForm) actionForm;
		BindIP bindIP = form.getBindIP();
		// A missing option becomes "", which matches no branch, so ok stays false.
		String typeOption =form.getTypeOption()==null?"":Encode.getEncoding(form.getTypeOption());
		BindIPDAO dao = new BindIPDAO();
		if (typeOption.equals("CREATE")) {
			ok = dao.Xcreate(bindIP);
		} else if (typeOption.equals("MODIFY")) {
			ok = dao.Xmodify(bindIP);
		} else if (typeOption.equals("DELETE")) {
			ok = dao.Xdelete(bindIP);
		}
		// An unknown option and a DAO call that returns false both lead to the "fail" forward.
		if (ok) {
			return actionMapping.findForward("success");
		} else {
			return actionMapping.findForward("fail");
		}
	}
}
