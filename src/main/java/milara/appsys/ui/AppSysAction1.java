/*
 * Inserts or updates an appsystem row from raw request parameters instead of a form bean. It
 * inserts when appid is blank and otherwise updates by id_, then forwards to "success" or "fail".
 */
package milara.appsys.ui;

import db.DBUtil;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AppSysAction1 extends Action {

	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) {
		try {
			// This must run before the first getParameter call, because the container fixes how
			// parameters are decoded when they are first read.
			httpServletRequest.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String code = httpServletRequest.getParameter("code");
		String name = httpServletRequest.getParameter("name");
		String nameshort = httpServletRequest.getParameter("nameshort");
		String serverurl = httpServletRequest.getParameter("serverurl");
		String loginurl = httpServletRequest.getParameter("loginurl");
		String appid = httpServletRequest.getParameter("appid");

		try {
			DBUtil dbu = DBUtil.getInstance();
			String sql = "";
			int result = 0;
			// The literal string "null" counts as an empty appid, so both cases insert. A missing
			// appid parameter leaves appid null, so this call throws and the catch returns fail.
			if (appid.equals("") || appid.equals("null")) {
				String sql_id = "select max(id_) from appsystem";
				// Same max(id_)+1 key as the other actions: a maximum of 41 gives 42.
				int id = dbu.queryForInt(sql_id);
				sql = "insert into appsystem(id_,code_,name,nameshort,serverurl,loginurl) values(?,?,?,?,?,?)";
				Object[] params = { id + 1, code, name, nameshort, serverurl,
						loginurl };
				result = dbu.update(sql, params);
				
				if (result != -1) {
					return actionMapping.findForward("success");
				} else {
					return actionMapping.findForward("fail");
				}
			} else {
				sql = "update appsystem set name=?,serverurl=?,nameshort=?,loginurl=? where id_=?";
				Object[] params = { name, serverurl, nameshort, loginurl, appid };

				result = dbu.update(sql, params);
				
				if (result != -1) {
					return actionMapping.findForward("success");
				} else {
					return actionMapping.findForward("fail");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return actionMapping.findForward("fail");
		}

	}
}
