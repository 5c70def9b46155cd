/*
 * Runs raw SQL over one pooled connection taken at construction; call getResult as often as
 * needed, then closeConnection.
 */
package db;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * 直接执行SQL查询，连接取自 DBUtil 的数据源(jdbc/LiferayPool)
 */
public class SQLDBOperation {
	private Connection con;

	public SQLDBOperation() {
		try {
			con = DBUtil.getInstance().getDataSource().getConnection();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public ResultSet getResult(String sql) {
		try {
			return con.createStatement().executeQuery(sql);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		// Returned when the query throws, including when the constructor left con null, so callers
		// must check for null.
		return null;
	}

	public void closeConnection() {
		try {
			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
}
