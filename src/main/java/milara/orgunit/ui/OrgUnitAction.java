/*
 * Struts action that takes the OrgUnit from the submitted form and, depending on the form's type
 * option, creates or deletes it through a new OrgUnitDAO. It forwards to "success" only when the
 * DAO call returns true, and to "fail" otherwise.
 */
package milara.orgunit.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.orgunit.dao.OrgUnitDAO;
import milara.orgunit.model.OrgUnit;
import milara.orgunit.model.OrgUnitForm;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class OrgUnitAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		OrgUnitForm vo = (OrgUnitForm) form;
		OrgUnit po = vo.getOrgUnit();
		OrgUnitDAO dao = new OrgUnitDAO();
		try {
			boolean result = false;
			// Only CREATE and DELETE reach the DAO, and any other option, MODIFY included, leaves
			// result false. A null type option throws here and the catch sends the request to
			// fail.
			if (vo.getTypeOption().equals("CREATE")) {
				result = dao.create(po);
			} else if (!vo.getTypeOption().equals("MODIFY") && vo.getTypeOption().equals("DELETE")) {
				result = dao.delete(po);
			}
			if (result)
				return mapping.findForward("success");
		} catch (Exception ex) {
			// A failure is only printed to standard output before falling through to the fail
			// forward.
			System.out.println(ex.toString());
		}
		return mapping.findForward("fail");
	}

}
