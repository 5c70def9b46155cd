/*
 * Reports the progress of a password initialization run as one comma-separated line: total,
 * completed count and finished flag, all held in static fields set through the static setters.
 */
package milara.user.ui;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 密码初始化进度：总数,已完成数,是否结束
 */
public class CheckInitPasswordServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html";
	/**
	 * Static and volatile so any request thread sees the latest write, but the three fields are
	 * set separately, so one response can mix old and new values.
	 */
	private static volatile int initCount = 0;
	private static volatile int compliteCount = 0;
	private static volatile String compliteState = "false";

	/**
	 * A new total also resets the completed count to 0, so call this before setCompliteCount;
	 * compliteState is left as it was.
	 */
	public static void setInitCount(int count) {
		initCount = count;
		compliteCount = 0;
	}

	public static void setCompliteCount(int count) {
		compliteCount = count;
	}

	public static void setCompliteState(String state) {
		compliteState = state;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		out.println(initCount + "," + compliteCount + "," + compliteState);
		out.flush();
		out.close();
	}
}
