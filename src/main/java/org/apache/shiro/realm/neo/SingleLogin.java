/*
 * Servlet filter that lets a request through only if Redis holds a session:<session id> key, which
 * RestSSO.restAuth writes at login and removes when the same user logs in again elsewhere. A fixed
 * set of page names bypasses the check.
 */
package org.apache.shiro.realm.neo;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.web.util.WebUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Neu co user khong co session trong redis -> bi logout, in ra thong bao
 * loi ly do
 * 
 */
public class SingleLogin implements Filter {
	/**
	 * Connections come from this pool, which destroy closes.
	 */
	JedisPool pool = new JedisPool("localhost", 4000);

	public void doFilter(ServletRequest request, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		System.out.println("session:" + req.getSession().getId());
		String page = WebUtils.getPathWithinApplication(req);
		// Only the last path segment is compared. For example, "/a/b/login.jsp" becomes
		// "login.jsp".
		page = page.substring(page.lastIndexOf('/') + 1);
		if (page.equals("login.jsp") || page.equals("logout")
				|| page.equals("index.jsp")
				|| page.equals("send_otp.jsp")
				|| page.equals("view_bldt.jsp")
				|| page.equals("ajax_index_no.jsp")
				|| page.equals("ajax_index_tra.jsp")
				|| page.equals("tai_quay_bien_nhan.jsp")
				|| page.equals("ajax_nnts_info.jsp")
				|| page.equals("ajax_check_info_dept.html")) {
			chain.doFilter(request, resp);
		} else {
			String user;
			try (Jedis j = pool.getResource()) {
				user = j.get("session:" + req.getSession().getId());
			}
			// With no key, the HTTP session is invalidated and a message is written instead of
			// calling the chain.
			if (user == null) {

				req.getSession().invalidate(); // Xoa session
				resp.getWriter().print("user already login/logout from ip " + req.getRemoteAddr()
						+ " -> session Invalid, please login againt!");
			} else {
				chain.doFilter(request, resp);
			}
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void destroy() {
		pool.close();
	}
}
