/*
 * Serves application system data on top of ControllerServlet, reading the appsystem table through
 * one shared DBUtil. It returns filtered searches as JavaScript-style object arrays or as a grid
 * JSON structure, lists rows as AppSys objects and deletes rows by a list of ids. Text pasted into
 * SQL goes through escapeSql, and values written into the output go through escapeJs. The paging
 * methods share the instance fields pages and pageCount; until setPageCount is called, pageCount
 * stays 1.
 */
package milara.appsys.ui;

import db.DBUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import milara.action.ControllerServlet;
import milara.appsys.model.AppSys;

public class AppSysServer extends ControllerServlet {

	private DBUtil db_2 = DBUtil.getInstance();

	private int pages = 1;

	private int pageCount = 1;

	/**
	 * Each entry is '#'-separated: heading text, width, alignment, column name, then five Y/N
	 * flags.
	 */
	String[] DataTitles = {
			"rowid#1%#left#rowid#N#N#Y#N#N",
			"系统代码#10%#left#code_#N#Y#Y#N#N",
			"系统名称#25%#left#name#N#Y#Y#Y#N",
			"系统简称#15%#left#nameShort#Y#Y#Y#Y#N",
			"服务地址#30%#left#serverURL#Y#Y#Y#N#N",
			"登陆页#10%#center#loginURL#Y#Y#Y#Y#N",
			"id#1%#center#id_#N#N#Y#Y#N" };

	public String indexAction(HttpServletRequest req) {
		return "";
	}

	public String AppSysAction(HttpServletRequest req) {
		// "where 1=1" lets each optional filter be appended the same way, as " AND ...".
		String sql = "SELECT * FROM APPSYSTEM where 1=1";
		String code_ = req.getParameter("code_");
		String searchname = req.getParameter("searchname");
		if ((code_ != null) && (!"".equals(code_))) {
			sql = sql + " AND code_ like '%" + escapeSql(code_) + "%'";
		}

		if ((searchname != null) && (!"".equals(searchname))) {
			// The one-argument URLDecoder.decode decodes with the platform default charset.
			searchname = URLDecoder.decode(searchname);
			sql = sql + " AND name like '%" + escapeSql(searchname) + "%'";
		}

		List rs = this.db_2.queryForList(sql);
		// No matching rows returns "" rather than "[]".
		if (rs.size() <= 0)
			return "";
		Iterator it = rs.iterator();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			while (it.hasNext()) {
				Map map = (Map) it.next();
				sb.append("{");
				sb
						.append("'id_':'")
						.append(escapeJs(map.get("ID_")))
						.append("',");

				sb
						.append("'code_':'")
						.append(escapeJs(map
								.get("CODE_"))).append("',");

				sb
						.append("'name':'")
						.append(escapeJs(map.get("NAME")))
						.append("',");

				sb
						.append("'nameshort':'")
						.append(escapeJs(map
								.get("NAMESHORT"))).append("',");

				sb
						.append("'serverurl':'")
						.append(escapeJs(map
								.get("SERVERURL"))).append("',");

				sb
						.append("'loginurl':'")
						.append(escapeJs(map
								.get("LOGINURL"))).append("'");
				// A comma follows every object except the last, so two rows give [{...},{...}].
				if (it.hasNext())
					sb.append("},");
				else {
					sb.append("}");
				}

			}
			sb.append("]");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public List<AppSys> getAllAppSys() {
		List list = new ArrayList();
		try {

			String sql = "select * from appsystem";

			List rs = this.db_2.queryForList(sql);
			Iterator it = rs.iterator();
			while (it.hasNext()) {
				AppSys as = new AppSys();
				Map map = (Map) it.next();
				as.setApplicationName((String) map.get("NAME"));
				as.setCn((String) map.get("CODE_"));
				as.setUrl((String) map.get("SERVERURL"));
				as.setState("0");// 状态固定为"0"

				list.add(as);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, in which case the rows added before it stay in the
		// returned list.
		return list;
	}

	/**
	 * 获取应用系统信息的JSON列表
	 * 
	 * @param code_
	 * @return
	 */

	public String getAppSysJsonList(String code_) {
		String sql = "SELECT * FROM APPSYSTEM where 1=1";
		// 按代码搜索应用系统
		if ((code_ != null) && (!"".equals(code_))) {
			sql = sql + " AND code_ like '%" + escapeSql(code_) + "%'";
		}
		List rs = this.db_2.queryForList(sql);
		if (rs.size() <= 0)
			return "";
		Iterator it = rs.iterator();
		try {
			StringBuffer sb = new StringBuffer();
			// RecordCount is the row count plus one, so 3 rows report 4.
			sb.append("{\"RecordCount\": " + (rs.size() + 1) + ",\"F_Rows\":[");
			while (it.hasNext()) {
				Map map = (Map) it.next();
				// Each row becomes {"0":[six quoted values],"1":[ID_]}, with the id in "1" written
				// without quotes or escaping.
				sb.append("{\"0\":[");
				sb.append("'")
						.append(escapeJs(map.get("ID_")))
						.append("',");
				sb.append("'").append(
						escapeJs(map.get("CODE_")))
						.append("',");
				sb.append("'")
						.append(escapeJs(map.get("NAME")))
						.append("',");
				sb.append("'").append(
						escapeJs(map
								.get("NAMESHORT"))).append("',");
				sb.append("'").append(
						escapeJs(map
								.get("SERVERURL"))).append("',");
				sb.append("'").append(
						escapeJs(map.get("LOGINURL")))
						.append("'");
				if (it.hasNext())
					sb.append("],\"1\": [" + map.get("ID_") + "]},");
				else {
					sb.append("],\"1\": [" + map.get("ID_") + "]}");
				}
			}
			sb.append("]}");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 按id删除应用系统
	 * 
	 * @param ids 逗号分隔的id
	 * @return
	 */

	public String deleteAppSysList(String ids) {
		// Input "3,5" becomes '3','5' and runs delete APPSYSTEM where ID_ in ('3','5'); a comma
		// follows every element except the one at the last index.
		String[] str = ids.split(",");
		ids = "";
		for (int i = 0; i < str.length; ++i) {
			if (str[i] != "") {
				ids += "'" + escapeSql(str[i]) + "'";
				ids += (1 + i != str.length) ? "," : "";
			}
		}
		String sql = "delete APPSYSTEM where ID_ in (" + ids + ")";
		DBUtil dbu = DBUtil.getInstance();
		dbu.update(sql);
		// Returns "success" without checking the update result.
		return "success";
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil; a null value throws
		// NullPointerException.
		return value.replace("'", "''");
	}

	/**
	 * 转义JavaScript字符串中的特殊字符
	 */
	private static String escapeJs(Object value) {
		// Null maps to an empty string, so a missing column appears as ''.
		if (value == null) {
			return "";
		}
		String s = value.toString();
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 跳到第一页
	 * 
	 * @param page
	 * @return
	 */
	public int getFirst(int page) {
		pages = page;
		return pages;
	}

	/**
	 * 跳到下一页
	 * 
	 * @param page
	 * @return
	 */
	public int getNext(int page) {
		// With pageCount 5, page 3 stores 3 and returns 4, while page 5 returns 5.
		if (page == pageCount)
			return pageCount;
		pages = page;
		return pages + 1;
	}

	/**
	 * 跳到上一页
	 * 
	 * @param page
	 * @return
	 */
	public int getUp(int page) {
		// On page 1 this returns the stored pages value, which is 1 only if nothing else has been
		// stored; otherwise it stores page and returns page - 1.
		if (page == 1)
			return pages;
		pages = page;
		return pages - 1;
	}

	/**
	 * 跳到末页
	 * 
	 * @param page
	 * @return
	 */
	public int getLast(int page) {

		// Ignores page and returns pageCount.
		return pageCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getAllCount() {
		String sql = "select count(*) from appsystem";
		return this.db_2.queryForInt(sql);
	}
}
