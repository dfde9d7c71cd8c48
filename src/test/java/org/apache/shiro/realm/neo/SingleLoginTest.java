package org.apache.shiro.realm.neo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import redis.clients.jedis.Jedis;

class SingleLoginTest {

	private final SingleLogin filter = new SingleLogin();

	/** Gives the request that reached the page, or null when the filter turned it away. */
	private MockFilterChain filter(String uri, MockHttpSession session) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.setSession(session);
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		return chain;
	}

	@Test
	void listedPagesPassWithoutARecordedSession() throws Exception {
		for (String page : new String[] { "/login.jsp", "/logout", "/index.jsp", "/send_otp.jsp", "/view_bldt.jsp",
				"/ajax_index_no.jsp", "/ajax_index_tra.jsp", "/tai_quay_bien_nhan.jsp", "/ajax_nnts_info.jsp",
				"/ajax_check_info_dept.html" }) {
			MockHttpSession session = new MockHttpSession();
			assertNotNull(filter(page, session).getRequest(), page);
			assertFalse(session.isInvalid());
		}
	}

	@Test
	void onlyARecordedSessionReachesOtherPages() throws Exception {
		MockHttpSession unrecorded = new MockHttpSession(null, "single-login-unrecorded");
		assertNull(filter("/example.jsp", unrecorded).getRequest());
		assertTrue(unrecorded.isInvalid());

		MockHttpSession recorded = new MockHttpSession(null, "single-login-recorded");
		try (Jedis redis = new Jedis("localhost", 4000)) {
			redis.set("session:single-login-recorded", "tester");
			assertNotNull(filter("/example.jsp", recorded).getRequest());
			assertFalse(recorded.isInvalid());
			redis.del("session:single-login-recorded");
		}
	}
}
