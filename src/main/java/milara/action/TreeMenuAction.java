/*
 * Struts action that writes a plain string built from the login name stored in the session. With
 * opttype=getuser it writes the user's name followed directly by the login name. For any other
 * request from a user other than webmaster, it gets the role ids as a semicolon-separated string,
 * loads the tree XML from the web app, searches the tree for each id and appends every entry of
 * the parent list. The webmaster login gets the literal "webmaster". Returning null tells Struts
 * the response is already written.
 */
package milara.action;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import milara.rolemenu.RoleMenuServer;
import milara.roletouser.RoleToUserServer;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.w3c.dom.Node;

/**
 * The action for the tree menu
 *
 */
public class TreeMenuAction extends Action {
	
	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		response.setContentType("text/html;charset=utf-8");

		String opttype=request.getParameter("opttype");
		String thelnos="";//login no
		
		// This is null when the session holds no login; getuser then looks up an empty login name,
		// and other requests reply with an empty string.
		Object obj = request.getSession().getAttribute(
		      "edu.yale.its.tp.cas.client.filter.user");
		
		
		if("getuser".equals(opttype)){
		  String theusername="";//user name
		  String loginno="";//login no
		  if(obj!=null){
		    loginno=(String) obj;		  
		  }
		  RoleToUserServer sev=new RoleToUserServer();
		  //get the user info.
		  theusername=sev.getUserName(loginno);
		  
		  thelnos=theusername+loginno;
		}		
		else{
			if(obj !=null){//登录用户信息
				String loginno=(String) obj;
				if(!loginno.equalsIgnoreCase("webmaster")){
					RoleMenuServer sev=new RoleMenuServer();
					
					/**
				      * return roleids;
				      */
					thelnos=sev.setMenuTree(loginno);
				
					String path=request.getRealPath("/is/Xtree/tree.xml");
					
					//服务器的坏境，让XML放进去
					sev.loadXml(path);

					Node pnode=sev.getPriNode();
					
					// The parent list is read only after every role id has been searched for.
					for(int ss=0;ss<thelnos.split(";").length;ss++)
					{
						sev.searchNode(pnode, thelnos.split(";")[ss]);
					}
					
					List parlist=sev.getParlist();
					
					for(int i=0;i<parlist.size();i++){
						thelnos+=";"+parlist.get(i);
					}
				}else
				{
				  thelnos="webmaster";
				} 										
			}
		}
		
		PrintWriter out = response.getWriter();
		out.print(thelnos);
		out.flush();
		out.close();
		return null;
	}
}
