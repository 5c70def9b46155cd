/*
 * Manages allowed IP ranges in the ldap_allowip table, choosing the operation from the typeOption
 * parameter: list, create, update or del. List writes the rows as a JavaScript-style array of
 * objects with single-quoted strings. The other three write "true" only when the statement changes
 * at least one row, and otherwise leave the body empty. Any other typeOption produces an empty
 * response.
 */
package db.xmlbean.ob.refuseip.ui;

import db.DBUtil;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AllowIPAction extends Action {
	public ActionForward execute(ActionMapping action, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String typeOption = request.getParameter("typeOption");
		response.setCharacterEncoding("utf-8");
		PrintWriter pw = response.getWriter();
		DBUtil db = DBUtil.getInstance();
		// Example output for one row: [{'uid':'x','ip':'a','toip':'b'}]. Backslashes and single
		// quotes in ip and toip are escaped, while uuid is written unchanged.
		if ("list".equals(typeOption)) {
			String sql = "select * from ldap_allowip";
			String[] params = {};
			List rows = db.queryForList(sql);
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			Iterator it = rows.iterator();
			while (it.hasNext()) {
				Map row = (Map) it.next();
				sb.append("{");
				sb.append("'uid':'").append(row.get("uuid")).append("',");
				sb.append("'ip':'").append(String.valueOf(row.get("ip")).replace("\\", "\\\\").replace("'", "\\'")).append("',");
				sb.append("'toip':'").append(String.valueOf(row.get("toip")).replace("\\", "\\\\").replace("'", "\\'")).append("'");
				sb.append("},");
			}
			String ret = sb.toString();
			// Removes the comma after the last object. With no rows the buffer holds only "[", so
			// the result is "[]".
			if (ret.lastIndexOf(",") == ret.length() - 1) {
				ret = ret.substring(0, ret.length() - 1);
			}
			ret += "]";
			pw.print(ret);
		} else if ("create".equals(typeOption)) {
			String ip = request.getParameter("ip");
			String toip = request.getParameter("toip");
			// New rows get a random UUID as their key, which the update and del branches later
			// receive as uid.
			String uid = UUID.randomUUID().toString();
			String[] params = { uid, ip, toip };
			String sql = "insert into ldap_allowip values(?,?,?)";
			if (db.update(sql, params) > 0) {
				pw.print("true");
			}
		} else if ("update".equals(typeOption)) {
			String ip = request.getParameter("ip");
			String toip = request.getParameter("toip");
			String uid = request.getParameter("uid");
			String[] params = { ip, toip, uid };
			String sql = "update ldap_allowip set ip=?,toip=? where uuid=?";
			if (db.update(sql, params) > 0) {
				pw.print("true");
			}
		} else if ("del".equals(typeOption)) {
			String uid = request.getParameter("uid");
			String[] params = { uid };
			String sql = "delete from ldap_allowip where uuid=?";
			if (db.update(sql, params) > 0) {
				pw.print("true");
			}
		}
		// Returning null tells Struts that the response is already written, so no forward is
		// followed.
		return null;
	}
}
