/*
 * Builds the Shiro environment from the web application's folder as its listener does. Requests
 * then go through ShiroFilter to a servlet that echoes the request URI, with SingleLogin as a
 * further filter in the chain. The tests cover a failed login's message, the redirect to the login
 * page for a protected page, the redirect after a successful login, and a second login by the same
 * user ending the first session.
 */
package org.apache.shiro.realm.neo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.shiro.web.env.EnvironmentLoaderListener;
import org.apache.shiro.web.servlet.ShiroFilter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import neo.smartui.taglib.Tags;

/** The web application's login as web.xml and shiro.ini set it up. */
class LoginTest {

	/**
	 * These are set once in startWebApplication and shared by every test.
	 */
	private static MockServletContext context;
	private static ShiroFilter shiroFilter;
	/**
	 * One instance serves every request in both tests.
	 */
	private static final SingleLogin singleLogin = new SingleLogin();
	/** The failure message that the last request put into the request. */
	private static String failure;

	@BeforeAll
	static void startWebApplication() throws Exception {
		// The data service starts first. The call returns at once when an earlier test already
		// started it.
		Tags.startDataService();
		// The basedir property points at the project, so the context's root is src/main/webapp,
		// where Shiro's listener finds WEB-INF/shiro.ini.
		context = new MockServletContext("file:" + System.getProperty("basedir") + "/src/main/webapp", new FileSystemResourceLoader());
		// The listener puts the environment into the servlet context, and ShiroFilter.init reads
		// it from there, so the listener must run first.
		new EnvironmentLoaderListener().contextInitialized(new ServletContextEvent(context));
		shiroFilter = new ShiroFilter();
		shiroFilter.init(new MockFilterConfig(context, "ShiroFilter"));
	}

	private static final HttpServlet page = new HttpServlet() {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
			// The reply names the page reached, so a test can tell a forward from a redirect.
			resp.getWriter().print("page " + req.getRequestURI());
		}
	};

	private static MockHttpServletResponse request(String method, String uri, HttpSession session, String... params)
			throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, method, uri);
		// Shiro matches its URL rules against the servlet path, so it is set to the whole URI.
		request.setServletPath(uri);
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// After Shiro lets a request through, SingleLogin runs and then the page servlet.
		shiroFilter.doFilter(request, response, new MockFilterChain(page, singleLogin));
		// Shiro's form filter sets shiroLoginFailure when a login fails. Reading it after each
		// request leaves null when the last one had no failure.
		failure = (String) request.getAttribute("shiroLoginFailure");
		return response;
	}

	@Test
	void aFailedLoginShowsItsMessageOnTheLoginPage() throws Exception {
		MockHttpServletResponse response = request("POST", "/login.jsp", new MockHttpSession(context),
				"username", "ghost", "password", "wrong-password");
		// A failed login is not redirected. It continues to the login page with its failure
		// recorded.
		assertEquals("page /login.jsp", response.getContentAsString());
		assertEquals("Exception_check_info", failure);
	}

	@Test
	void aLoginLeadsToThePageAndASecondLoginDropsTheFirst() throws Exception {
		// The login page is open without a session.
		assertEquals("page /login.jsp", request("GET", "/login.jsp", null).getContentAsString());
		// An unauthenticated request for a protected page is redirected to the login page.
		assertTrue(request("GET", "/example.jsp", new MockHttpSession(context)).getRedirectedUrl().startsWith("/login.jsp"));

		MockHttpSession first = new MockHttpSession(context);
		MockHttpServletResponse response = request("POST", "/login.jsp", first, "username", "admin", "password", "admin123");
		// A successful login redirects to /example.jsp and records no failure.
		assertTrue(response.getRedirectedUrl().startsWith("/example.jsp"));
		assertNull(failure);
		assertEquals("page /example.jsp", request("GET", "/example.jsp", first).getContentAsString());

		MockHttpSession second = new MockHttpSession(context);
		request("POST", "/login.jsp", second, "username", "admin", "password", "admin123");
		assertEquals("page /example.jsp", request("GET", "/example.jsp", second).getContentAsString());
		// After the second login, the first session's next request gets the "user already
		// login/logout" message and is invalidated.
		assertTrue(request("GET", "/example.jsp", first).getContentAsString().startsWith("user already login/logout"));
		assertTrue(first.isInvalid());
	}
}
