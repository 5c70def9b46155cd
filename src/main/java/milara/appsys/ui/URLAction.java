/*
 * Copies the five URL settings from a URLForm into a map keyed by the lowercase property names and
 * hands it to URLService.handleClob. It forwards to "success" when that call returns true, and to
 * "fail" when it returns false or throws.
 */
package milara.appsys.ui;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.appsys.model.URLForm;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 保存URL配置.
 * 
 * */
public class URLAction extends Action {

	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) {

		boolean isSuccess=false;
		URLForm vo = (URLForm) actionForm;
		String homepage=vo.getHomepage();
		String loginurl=vo.getLoginurl();
		String casloginurl=vo.getCasloginurl();
		String casauthenurl=vo.getCasauthenurl();
		String caslogouturl=vo.getCaslogouturl();

		URLService service=new URLService();
        HashMap paramMap=new HashMap();
        // Values are put exactly as received, including null for fields that were not submitted.
        paramMap.put("homepage",homepage);
        paramMap.put("loginurl",loginurl);
        paramMap.put("casloginurl",casloginurl);
        paramMap.put("casauthenurl",casauthenurl);
        paramMap.put("caslogouturl",caslogouturl);
		try {
			isSuccess=service.handleClob(paramMap);
			if(isSuccess){
				return actionMapping.findForward("success");
			}
			else 
			{
				return actionMapping.findForward("fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return actionMapping.findForward("fail");
		}

	}

}
