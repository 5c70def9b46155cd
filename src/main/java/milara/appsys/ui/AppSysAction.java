/*
 * Creates, modifies or deletes appsystem rows from an AppSysForm, choosing the operation by the
 * form's typeOption and answering with the "success" or "fail" forward. Modify and delete match
 * rows by code_.
 */
package milara.appsys.ui;

import db.DBUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.appsys.model.AppSysForm;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import tool.Encode;

/**
 * 
 * 应用系统的创建，删除，修改操作，按typeOption分派。
 * 
 * */
public class AppSysAction extends Action {
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) {

		AppSysForm vo = (AppSysForm) actionForm;

		String sql = "";
		// A null typeOption becomes "", so the equals checks below fall through to the fail branch
		// instead of throwing.
		String typeOption = vo.getTypeOption() == null ? "" : Encode
				.getEncoding(vo.getTypeOption());
		try {
			DBUtil dbu = DBUtil.getInstance();
			int result = 0;
			if (typeOption.equals("CREATE")) {
				// The new key is the current maximum id_ plus one, so a maximum of 41 inserts row
				// 42.
				String sql_id = "select max(id_) from appsystem";
				int id = dbu.queryForInt(sql_id);
				sql = "insert into appsystem(id_,code_,name,serverurl,flag) values(?,?,?,?,?)";
				Object[] params = {id+1, vo.getCn(),
						Encode.getEncoding(vo.getAppsysname()),
						Encode.getEncoding(vo.getUrl()), vo.getState()
						};
				result = dbu.update(sql,params);
				// Any result other than -1 counts as success, including 0 rows affected.
				if (result != -1) {
					return actionMapping.findForward("success");
				} else {
					return actionMapping.findForward("fail");
				}
			}
			else if (typeOption.equals("MODIFY")) {
				sql = "update appsystem set name=?,serverurl=?,flag=? where code_=?";
				Object[] params = {
						Encode.getEncoding(vo.getAppsysname()),
						Encode.getEncoding(vo.getUrl()), vo.getState(),
						vo.getCn() };
				result = dbu.update(sql, params);
				if (result != -1) {
					return actionMapping.findForward("success");
				} else {
					return actionMapping.findForward("fail");
				}
			} else if (typeOption.equals("DELETE")) {
				sql = "delete appsystem where code_=?"; 
				result = dbu.update(sql, new Object[] { vo.getCn() });
				if (result!=-1) {
					return actionMapping.findForward("success");
				} else {
					return actionMapping.findForward("fail");
				}
			}else{
				return actionMapping.findForward("fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return actionMapping.findForward("fail");
		}

	}

 
}
