// Stand-in for Liferay's com.liferay.util.JNDIUtil (no served version holds it): only the lookup db.DBUtil calls.
package com.liferay.util;

import javax.naming.Context;
import javax.naming.NamingException;

public class JNDIUtil {

	// looks the name up; when it is not bound, under java:comp/env/
	public static Object lookup(Context ctx, String name) throws NamingException {
		try {
			return ctx.lookup(name);
		} catch (NamingException e) {
			return ctx.lookup("java:comp/env/" + name);
		}
	}
}
