/*
 * Runs one user-management operation chosen by the form's typeOption (create, modify, move,
 * delete, forbid or open) on the form's User through UserDAO. It forwards to "success" only when
 * that DAO call returns true, and to "fail" otherwise.
 */
package milara.user.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.user.dao.UserDAO;
import milara.user.model.User;
import milara.user.model.UserForm;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserAction extends Action {
	/**
	 * @param actionMapping 映射文件配置的映射动作
	 * @param actionForm 字段表请求参数值
	 * @param servletRequest http请求
	 * @param servletResponse http响应
	 * @return ActionForward 返回映射文件配置的转发对象
	 * @description struts
	 */
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
		UserForm vo = (UserForm) actionForm;
		User po = vo.getUser();
		UserDAO dao = new UserDAO();
		boolean isSucess = false;
		try {
			// A typeOption matching none of the six values leaves isSucess false and forwards to
			// "fail". A null typeOption throws here and reaches the catch.
			if (vo.getTypeOption().equals("CREATE"))// 新增
			{
				if (dao.create(po)) {
					isSucess = true;
				}
			} else if (vo.getTypeOption().equals("MODIFY"))// 修改	
			{
				if (dao.modify(po)){
					isSucess=true;
				}
			} else if (vo.getTypeOption().equals("MOVE"))// 移动
			{
				if (dao.move(po)){
					isSucess=true;
				}
			} else if (vo.getTypeOption().equals("DELETE"))// 删除
			{
				if (dao.delete(po)){
					isSucess=true;
				}
			} else if (vo.getTypeOption().equals("FORBID"))// 禁用
			{
				if (dao.forbid(po))
					isSucess = true;
			} else if (vo.getTypeOption().equals("OPENUSE"))// 开通
			{
				if (dao.openUse(po))
					isSucess = true;
			}
			if(isSucess){
				return actionMapping.findForward("success");
			}else{
				return actionMapping.findForward("fail");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return actionMapping.findForward("fail");
		}
	}
}
