/*
 * Creates, modifies or deletes appsystem rows from an AppsystemForm according to its typeOption,
 * matching rows by id_ for modify and delete, and returns the "success" or "fail" forward. Unlike
 * AppSysAction it also writes code_, nameshort and loginurl. Name, short name and server URL pass
 * through Encode.getEncoding, while code_ and login URL are stored as received.
 */
package milara.appsys.ui;

import db.DBUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.appsys.model.AppsystemForm;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import tool.Encode;

/**
 * 应用系统的action
 * 
 */
public class AppSystemAction extends Action {

	 
	/**
	 * The method declares throws Exception, but its body catches every Exception itself and
	 * answers with fail.
	 */
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {

		AppsystemForm vo = (AppsystemForm) actionForm;

		String sql = "";
		// A null typeOption becomes "", which matches no branch and ends in fail.
		String typeOption = vo.getTypeOption() == null ? "" : Encode
				.getEncoding(vo.getTypeOption());
		System.out.println("typeOption:" + typeOption);
		try {
			DBUtil dbu = DBUtil.getInstance();
			int result = 0;
			if (typeOption.equals("CREATE")) {// 添加数据
				String sql_id = "select max(id_) from appsystem";
				// The new id_ is max(id_)+1, so a maximum of 41 gives 42.
				int id = dbu.queryForInt(sql_id);
				sql = "insert into appsystem(id_,code_,name,nameshort,serverurl,loginurl) values(?,?,?,?,?,?)";
				Object[] params = { id + 1, vo.getCode_(),
						Encode.getEncoding(vo.getName()),
						Encode.getEncoding(vo.getNameshort()),
						Encode.getEncoding(vo.getServerURL()),
						vo.getLoginURL()

				};
				
				result = dbu.update(sql, params);
				if (result != -1) {
					return actionMapping.findForward("success");
				} else {
					return actionMapping.findForward("fail");
				}
			} else if (typeOption.equals("MODIFY")) {
				// code_ is updated along with the other columns, so a row keeps its id_ but can
				// change its code.
				sql = "update appsystem set code_=?,name=?,nameshort=?,serverurl=?,loginurl=? where id_=?";
				Object[] params = { vo.getCode_(),
						Encode.getEncoding(vo.getName()),
						Encode.getEncoding(vo.getNameshort()),
						Encode.getEncoding(vo.getServerURL()),
						vo.getLoginURL(),
						vo.getId_()
						 
				};
				result = dbu.update(sql, params);
				if (result != -1) {
					return actionMapping.findForward("success");
				} else {
					return actionMapping.findForward("fail");
				}
			} else if (typeOption.equals("DELETE")) {
				
				sql = "delete appsystem where id_=?"; 
				result = dbu.update(sql, new Object[] { vo.getId_() });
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
