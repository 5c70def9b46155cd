/*
 * Dispatches each GET or POST by reflection to a public method named after the action parameter
 * plus Action, and writes the string it returns as UTF-8 plain text.
 */
package milara.action;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按请求参数 action 调用子类的 &lt;action&gt;Action(HttpServletRequest)，
 * 把返回的字符串写回页面
 */
public class ControllerServlet extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String action = request.getParameter("action");
		// A request without an action, or with an empty one, calls indexAction.
		if (action == null || action.equals("")) {
			action = "index";
		}
		String result;
		try {
			// For action=list this looks up listAction(HttpServletRequest); getMethod sees only
			// public methods, inherited ones included.
			Method method = getClass().getMethod(action + "Action",
					HttpServletRequest.class);
			result = (String) method.invoke(this, request);
		} catch (Exception e) {
			// A missing method, or any exception from the action, becomes a ServletException
			// before anything is written.
			throw new ServletException(e);
		}
		response.setContentType("text/plain;charset=UTF-8");
		PrintWriter out = response.getWriter();
		// A null result is sent as an empty body.
		out.print(result == null ? "" : result);
		out.flush();
		out.close();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}
}
