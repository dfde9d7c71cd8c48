package org.apache.shiro.realm.neo;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import redis.clients.jedis.Jedis;

/**
 * Neu co user khong co session trong redis -> bi logout, in ra thong bao
 * loi ly do
 * 
 */
public class SingleLogin implements Filter {
	Jedis j = new Jedis("localhost", 4000);

	public void doFilter(ServletRequest request, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		System.out.println("session:" + req.getSession().getId());
		if (req.getRequestURL().toString().contains("login.jsp") || req.getRequestURL().toString().contains("logout")
				|| req.getRequestURL().toString().contains("index.jsp")
				|| req.getRequestURL().toString().contains("send_otp.jsp")
				|| req.getRequestURL().toString().contains("view_bldt.jsp")
				|| req.getRequestURL().toString().contains("ajax_index_no.jsp")
				|| req.getRequestURL().toString().contains("ajax_index_tra.jsp")
				|| req.getRequestURL().toString().contains("tai_quay_bien_nhan.jsp")
				|| req.getRequestURL().toString().contains("ajax_nnts_info.jsp")
				|| req.getRequestURL().toString().contains("ajax_check_info_dept.html")) {
			chain.doFilter(request, resp);
		} else {
			if (j.get("session:" + req.getSession().getId()) == null) {

				req.getSession().invalidate(); // Xoa session
				resp.getWriter().print("user already login/logout from ip " + req.getRemoteAddr()
						+ " -> session Invalid, please login againt!");
				j.close();
			} else {
				chain.doFilter(request, resp);
			}
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void destroy() {
	}
}
