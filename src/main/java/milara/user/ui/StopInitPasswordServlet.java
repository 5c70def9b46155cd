/*
 * Any GET sets a static stop flag and replies with the word stop; other code reads the flag
 * through getStopInit.
 */
package milara.user.ui;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 停止密码初始化：InitUsersPasswordServlet 读取此标记
 */
public class StopInitPasswordServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html";
	/**
	 * Nothing in this class clears the flag, so it stays true until setStopInit(false) is called.
	 */
	private static volatile boolean stopInit = false;

	public static boolean getStopInit() {
		return stopInit;
	}

	public static void setStopInit(boolean stop) {
		stopInit = stop;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		setStopInit(true);
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		out.println("stop");
		out.flush();
		out.close();
	}
}
