/*
 * Tests the SingleLogin servlet filter directly, using Spring's mock request, response, session
 * and filter chain. The filter helper runs one request and returns the chain, whose getRequest()
 * is non-null only when the filter passed the request on. A session counts as recorded when Redis
 * on localhost port 4000 holds "session:" plus its id, the same key RestSSOTest reads after a
 * login. The tests write and delete such keys themselves.
 */
package org.apache.shiro.realm.neo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import redis.clients.jedis.Jedis;

class SingleLoginTest {

	/**
	 * One filter instance serves every test and, in the last test, every thread at once.
	 */
	private final SingleLogin filter = new SingleLogin();

	/** Gives the request that reached the page, or null when the filter turned it away. */
	private MockFilterChain filter(String uri, MockHttpSession session) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		// MockHttpServletRequest does not derive the servlet path from the URI, so it is set to
		// the same value.
		request.setServletPath(uri);
		request.setSession(session);
		MockFilterChain chain = new MockFilterChain();
		// MockFilterChain records the request only when the filter calls doFilter on it, so null
		// here means the request was stopped.
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		return chain;
	}

	@Test
	void listedPagesPassWithoutARecordedSession() throws Exception {
		// Each listed page must pass and leave its fresh, unrecorded session valid.
		for (String page : new String[] { "/login.jsp", "/logout", "/index.jsp", "/send_otp.jsp", "/view_bldt.jsp",
				"/ajax_index_no.jsp", "/ajax_index_tra.jsp", "/tai_quay_bien_nhan.jsp", "/ajax_nnts_info.jsp",
				"/ajax_check_info_dept.html" }) {
			MockHttpSession session = new MockHttpSession();
			// The page serves as the assertion message, naming the page that failed.
			assertNotNull(filter(page, session).getRequest(), page);
			assertFalse(session.isInvalid());
		}
	}

	@Test
	void onlyARecordedSessionReachesOtherPages() throws Exception {
		// The session id is given explicitly so its Redis key is known; no key is written for this
		// session.
		MockHttpSession unrecorded = new MockHttpSession(null, "single-login-unrecorded");
		assertNull(filter("/example.jsp", unrecorded).getRequest());
		// Turning a request away also invalidates its session.
		assertTrue(unrecorded.isInvalid());
		// A default MockHttpSession gets a generated id with no Redis key, so it is stopped too.
		assertNull(filter("/report_index.jsp", new MockHttpSession()).getRequest());

		MockHttpSession recorded = new MockHttpSession(null, "single-login-recorded");
		try (Jedis redis = new Jedis("localhost", 4000)) {
			// Recording the key makes the same kind of request pass; the key is deleted at the end
			// of the test.
			redis.set("session:single-login-recorded", "tester");
			assertNotNull(filter("/example.jsp", recorded).getRequest());
			assertFalse(recorded.isInvalid());
			redis.del("session:single-login-recorded");
		}
	}

	@Test
	void requestsAtTheSameTimeEachGetTheirOwnAnswer() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(4);
		try (Jedis redis = new Jedis("localhost", 4000)) {
			// The even-numbered requests share this one recorded key, and the odd ones use an id
			// that has none.
			redis.set("session:single-login-parallel", "tester");
			List<Future<Boolean>> answers = new ArrayList<Future<Boolean>>();
			for (int i = 0; i < 200; i++) {
				// i % 2 alternates, so of the 200 requests, 100 should pass and 100 be stopped.
				boolean recorded = i % 2 == 0;
				MockHttpSession session = new MockHttpSession(null, recorded ? "single-login-parallel" : "single-login-none");
				// Each task captures its own session and expected outcome and yields true only
				// when the filter's answer matches. An answer mixed up between threads therefore
				// shows up as false.
				answers.add(threads.submit(() -> (filter("/example.jsp", session).getRequest() != null) == recorded));
			}
			for (Future<Boolean> answer : answers)
				assertTrue(answer.get(30, TimeUnit.SECONDS));
			redis.del("session:single-login-parallel");
		} finally {
			threads.shutdownNow();
		}
	}
}
