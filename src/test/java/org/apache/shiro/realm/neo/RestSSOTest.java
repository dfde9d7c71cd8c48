/*
 * Tests the RestSSO realm through a DefaultSecurityManager built around it. Each test logs in
 * through the login helper, which builds a fresh Subject, binds it to the thread and turns an
 * AuthenticationException into its message, so outcomes compare as strings. The tests check the
 * Redis session entry, the roles, refused credentials, the lockout after repeated failures, and
 * failures counted across threads. They need Redis on localhost port 4000. The security manager is
 * static, so whatever the realm keeps, such as the static map read by reflection, carries over
 * between tests.
 */
package org.apache.shiro.realm.neo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import neo.smartui.taglib.Tags;
import redis.clients.jedis.Jedis;

class RestSSOTest {

	/**
	 * One realm instance backs every test in the class.
	 */
	private static final DefaultSecurityManager securityManager = new DefaultSecurityManager(new RestSSO());
	private Subject subject;

	@BeforeAll
	static void startDataService() throws Exception {
		// A static @BeforeAll method runs once, before any test.
		Tags.startDataService();
	}

	@AfterEach
	void unbind() {
		// Clears the subject that login bound to the test thread, so it cannot leak into the next
		// test.
		ThreadContext.remove();
	}

	/** Logs in as Shiro does; gives "ok" or the failure's message. */
	private String login(String username, String password) {
		// A new subject per call starts each login with no earlier authenticated state. The field
		// keeps the last subject so tests can ask for its session and roles.
		subject = new Subject.Builder(securityManager).buildSubject();
		ThreadContext.bind(subject);
		try {
			subject.login(new UsernamePasswordToken(username, password));
			return "ok";
		} catch (AuthenticationException e) {
			return e.getMessage();
		}
	}

	@Test
	void aRightPasswordLogsInAndRecordsTheSessionInRedis() {
		try (Jedis redis = new Jedis("localhost", 4000)) {
			// CLIENT LIST gives one line per connected client, including this test's own
			// connection, so the count is taken before the logins.
			int connections = redis.clientList().split("\n").length;
			assertEquals("ok", login("admin", "admin123"));
			assertEquals("admin", redis.get("session:" + subject.getSession().getId()));
			assertEquals("ok", login("admin", "admin123"));
			// An equal count after a second login shows that logging in leaves no extra Redis
			// connections open.
			assertEquals(connections, redis.clientList().split("\n").length);
		}
	}

	@Test
	void rolesComeFromUserRolesQuery() {
		assertEquals("ok", login("admin", "admin123"));
		assertTrue(subject.hasRole("ADMIN"));
		assertTrue(subject.hasRole("USER"));
		assertEquals("ok", login("guest", "guest1234"));
		assertTrue(subject.hasRole("USER"));
		assertFalse(subject.hasRole("ADMIN"));
	}

	@Test
	void aPasswordUnderEightCharactersOrAnUnknownUserIsRefused() {
		// A 7-character password and an unknown user both give the same message as the first wrong
		// password below.
		assertEquals("Exception_check_info", login("short", "abc1234"));
		assertEquals("Exception_check_info", login("nobody", "whatever1"));
	}

	@Test
	void fiveFailuresInARowLockTheUserForTenMinutes() throws Exception {
		// Failures 2 to 4 carry their count and the fifth gives its own message. After that, even
		// the right password is refused with the lock message.
		assertEquals("Exception_check_info", login("guest", "wrong-password"));
		assertEquals("Exception_fail_2", login("guest", "wrong-password"));
		assertEquals("Exception_fail_3", login("guest", "wrong-password"));
		assertEquals("Exception_fail_4", login("guest", "wrong-password"));
		assertEquals("Exception_overtimes_continous", login("guest", "wrong-password"));
		assertEquals("Exception_lock_user", login("guest", "guest1234"));

		// verify_list is private and static, hence getDeclaredField, setAccessible and get(null).
		Field field = RestSSO.class.getDeclaredField("verify_list");
		field.setAccessible(true);
		Map<String, Map<String, Comparable>> verifyList = (Map<String, Map<String, Comparable>>) field.get(null);
		// Moving "time" back by 601000 ms, ten minutes and one second, makes the lock look expired
		// without waiting.
		verifyList.get("guest").put("time", System.currentTimeMillis() - 601000);
		assertEquals("ok", login("guest", "guest1234"));
		// After expiry, one failure gives the first-failure message again, so the count restarted.
		assertEquals("Exception_check_info", login("guest", "wrong-password"));
		assertEquals("ok", login("guest", "guest1234"));
	}

	@Test
	void failuresAtTheSameTimeAreAllCounted() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(6);
		try {
			List<Future<String>> answers = new ArrayList<Future<String>>();
			for (int i = 0; i < 6; i++)
				answers.add(threads.submit(() -> login("parallel", "wrong-password")));
			for (Future<String> answer : answers)
				answer.get(30, TimeUnit.SECONDS);
		} finally {
			threads.shutdownNow();
		}
		// The lock message on this seventh attempt requires at least five of the six concurrent
		// failures to have been counted. With only four, this would be the fifth failure and would
		// give its own message instead.
		assertEquals("Exception_lock_user", login("parallel", "wrong-password"));
	}
}
