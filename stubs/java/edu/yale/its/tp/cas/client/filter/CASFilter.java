// Stand-in for the CAS client's filter: there is no real CAS server here, so the ticket parameter is taken as the validated user id.
package edu.yale.its.tp.cas.client.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CASFilter implements Filter {

	public static final String CAS_FILTER_USER = "edu.yale.its.tp.cas.client.filter.user";

	public void init(FilterConfig config) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpSession session = ((HttpServletRequest) request).getSession();
		if (session.getAttribute(CAS_FILTER_USER) == null) {
			String ticket = request.getParameter("ticket");
			if (ticket == null) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			session.setAttribute(CAS_FILTER_USER, ticket);
		}
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
