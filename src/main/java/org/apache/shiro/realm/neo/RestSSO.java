/*
 * Authenticates username/password logins against a password hash fetched by the "login_service"
 * query, throttles repeated failures per username, records the successful login's session in Redis
 * and loads role names for authorization. doGetAuthenticationInfo first checks the static
 * verify_list for an active lock, then calls the three-argument restAuth. That method compares the
 * MD5 hex of the password with the stored value and, on a match, replaces the user's earlier
 * session:* key in Redis with one for the current session. Failures update the same verify_list
 * entry, and its counter drives the lockout. The constructor installs a credentials matcher that
 * accepts everything, so restAuth's result is the only password check.
 */
package org.apache.shiro.realm.neo;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import neo.velocity.common.ServiceUtility;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AccountException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.AllowAllCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.jdbc.JdbcRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * An {@link org.apache.shiro.realm.AuthorizingRealm Authorizing Realm} that
 * authenticates a username/password token against the MD5 password hash
 * returned by the "login_service" query, locks a user out after repeated
 * failures and records the login session in redis.
 **/
public class RestSSO extends JdbcRealm {

	private static final Logger log = LoggerFactory.getLogger(RestSSO.class);
	/**
	 * Shared by all instances and keyed by username. Each value holds "times" (failed attempts),
	 * "locked" and, once locked, "time" (the milliseconds of the latest lock event);
	 * read-modify-write steps run inside synchronized (verify_list).
	 */
	private static Map<String, HashMap<String, Comparable>> verify_list = Collections.synchronizedMap(new HashMap<String, HashMap<String, Comparable>>());
	/**
	 * A locked user stays locked while attempts keep arriving within this many milliseconds of the
	 * previous one.
	 */
	final long threshNextTimes = 600000; // milisecond (600 seg || 10 mins)
	/**
	 * The lock is set when the counter reaches exactly this value, on the fifth consecutive
	 * failure.
	 */
	final int threshNumberOfTimes = 5; // times

	/**
	 * Any token class is accepted here, but doGetAuthenticationInfo casts the token to
	 * UsernamePasswordToken, so callers must pass that type.
	 */
	public RestSSO() {
		permissionsLookupEnabled = true;
		this.setAuthenticationCachingEnabled(true);
		this.setCredentialsMatcher(new AllowAllCredentialsMatcher());
		this.setAuthenticationTokenClass(AuthenticationToken.class);
	}

	/**
	 * Failure sequence for one username: the 1st failure throws Exception_check_info, the 2nd to
	 * 4th throw Exception_fail_2 to Exception_fail_4, and the 5th locks the user and throws
	 * Exception_overtimes_continous. Any attempt during the lock throws Exception_lock_user. A
	 * success clears the counter.
	 */
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {

		UsernamePasswordToken upToken = (UsernamePasswordToken) token;
		log.debug("Authenticating user '{}' session id '{}' through SSO", upToken.getPrincipal(),
				SecurityUtils.getSubject().getSession().getId());

		if (upToken.getUsername() == null) {
			throw new AccountException("Exception_null_user");
		}
		if (upToken.getPassword() == null) {
			throw new AccountException("Exception_null_password");
		}

		/* BEGIN -- Kiem tra user dang bi lock hay ko */
		HashMap<String, Comparable> locked_user;
		synchronized (verify_list) {
			locked_user = verify_list.get(upToken.getUsername());

			if (locked_user != null) {
				boolean locked = (boolean) locked_user.get("locked");

				if (locked) {
					// kiem tra xem thoi gian bi khoa con so voi hien tai la bao
					// nhieu
					long lasttime = (long) locked_user.get("time");
					long now = System.currentTimeMillis();

					// Each attempt during the lock restarts the window. For example, with a lock
					// at t=0 and an attempt at t=300000, the time becomes 300000, so the next
					// attempt is let through only after t=900000.
					if (now - lasttime <= threshNextTimes) {
						// neu con the thi cap lai mot gio moi
						locked_user.put("time", System.currentTimeMillis());
						verify_list.put(upToken.getUsername(), locked_user);

						// throw cai nay de no bao dag bi khoa
						throw new IncorrectCredentialsException("Exception_lock_user");
					} else {
						// Once the lock has lapsed, the whole entry is dropped, so failure
						// counting starts again from the first failure.
						verify_list.remove(upToken.getUsername());
						locked_user = null;
					}
				}
			}
		}
		/* END -- Kiem tra user dang bi lock hay ko */

		if (restAuth(upToken.getUsername(), new String(upToken.getPassword()), SecurityUtils.getSubject().getSession().getId().toString())) {
			/**
			 * Xac thuc dung -> Xoa user ra khoi danh sach nghi ngo va ok
			 */
			verify_list.remove(upToken.getUsername());
			System.out.println("Xac thuc nguoi dung thanh cong");
			// The returned info carries the token's own principal and credentials, which the
			// accept-all matcher passes unchanged.
			return new SimpleAuthenticationInfo(token.getPrincipal(), token.getCredentials(), getName());
		} else {
			synchronized (verify_list) {
				locked_user = verify_list.get(upToken.getUsername());
				if (locked_user != null) {
					// The counter is never reset between failures; only a success or an expired
					// lock removes the entry.
					int times = (int) locked_user.get("times");
					times++;
					locked_user.put("times", times);
					verify_list.put(upToken.getUsername(), locked_user);
					// For example, with times at 4, this failure makes it 5, sets locked and
					// stamps the lock time.
					if (times == threshNumberOfTimes) {
						locked_user.put("locked", true);
						locked_user.put("time", System.currentTimeMillis());
						verify_list.put(upToken.getUsername(), locked_user); // Khoa
																				// no
																				// lai
						throw new AccountException("Exception_overtimes_continous");
					}
					throw new IncorrectCredentialsException("Exception_fail_" + Integer.toString(times));
				} else {
					// This is the first recorded failure: the entry starts at times 1 and
					// unlocked.
					HashMap<String, Comparable> lu = new HashMap<String, Comparable>();
					lu.put("times", 1);
					lu.put("locked", false);
					verify_list.put(upToken.getUsername(), lu);
					throw new IncorrectCredentialsException("Exception_check_info");
				}
			}
		}
	}

	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		// null usernames are invalid
		if (principals == null) {
			throw new AuthorizationException("Exception_principals");
		}
		String username = (String) getAvailablePrincipal(principals);
		System.out.println("Xac thuc nguoi dung " + username);
		
		Set<String> roleNames = null;
		try {
			// This returns null when the role query yields no rows, so the resulting info then has
			// no roles.
			roleNames = getRoleNamesForUser(null, username);
			System.out.println("Lay ra danh sach roleNames");
		} catch (Exception e) {
			final String message = "There was a SQL error while authorizing user [" + username + "]";
			if (log.isErrorEnabled()) {
				log.error(message, e);
			}
			throw new AuthorizationException(message, e);
		}

		System.out.println("Tra ve nguoi dung");
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo(roleNames);

		return info;
	}

	/**
	 * Builds an ordered, de-duplicated role set from the ROLE_ID column of the "userRolesQuery"
	 * rows for this username. Rows without ROLE_ID are logged and skipped. Query errors are
	 * printed and give back the roles collected so far.
	 */
	protected Set<String> getRoleNamesForUser(Connection conn, String username) {

		Set<String> roleNames = new LinkedHashSet<String>();

		List<Map<String, String>> list = null;

		try {
			list = ServiceUtility.qry(
					"userRolesQuery",
					"default", new String[] { username }, 1);
			
			// No rows means null here, while rows whose ROLE_ID is always missing give an empty
			// set.
			if (list == null || list.size() == 0)
				return null;
			int i = 0;
			for (i = 0; i < list.size(); i++) {
				String roleName = list.get(i).get("ROLE_ID");
				if (roleName != null) {
					roleNames.add(roleName);
				} else {
					if (log.isWarnEnabled()) {
						log.warn("Null role name found while retrieving role names for user [" + username + "]");
					}
				}
			}
		} catch (SQLException e) {
			 e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return roleNames;
	}
	/**
	 * Returns the lowercase hex MD5 of the input's bytes in the platform default charset, two
	 * digits per byte, so the result is 32 characters long.
	 */
	public static String getMd5(String input)
    {
        try {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(input.getBytes());
        byte byteData[] = md.digest();
         StringBuffer hexString = new StringBuffer();
        	for (int i=0;i<byteData.length;i++) {
       		String hex=Integer.toHexString(0xff & byteData[i]);
      	 	// Integer.toHexString drops the leading zero, so 0x0a becomes "a"; prepending '0'
      	 	// gives "0a" and keeps the fixed width.
      	 	if(hex.length()==1) hexString.append('0');
       		hexString.append(hex);
        }
        return hexString.toString();
        } catch(Exception e) {
            // If the digest cannot be computed, the input itself is returned and is compared as if
            // it were the hash.
            return input;
        }
    }
	/**
	 * Checks the password without touching Redis, comparing against the PASSWORD value untrimmed.
	 * It returns false for passwords shorter than 8 characters, for a null or empty result, for a
	 * mismatch and on any exception.
	 */
	public boolean restAuth(String username, String password) {
		try {
			if(password.length() < 8 )
				return false;

			List<Map<String, String>> list = ServiceUtility
					.qry("login_service", "default",
							new String[] { username }, 1);
			if (list != null) {
				if (list.size() == 0)
					return false;
				if(!getMd5(password).equals(list.get(0).get("PASSWORD")))
					return false;
				
				return true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	
	/**
	 * Used by doGetAuthenticationInfo. It does the same check as the two-argument form but trims
	 * the stored hash, and on success it records session in Redis so that SingleLogin admits
	 * requests from this session.
	 */
	public boolean restAuth(String username, String password, String session) {
		try {
			// Passwords under 8 characters fail before any query is run.
			if(password.length() < 8 )
				return false;

			List<Map<String, String>> list = ServiceUtility
					.qry("login_service", "default",
							new String[] { username }, 1);
			if (list != null) {
				System.out.println("list.size() "+list.size());
				if (list.size() == 0)
					return false;
				
				// Only the first row is compared. A row without PASSWORD throws here, which is
				// caught and ends in false.
				if(getMd5(password).equals(list.get(0).get("PASSWORD").toString().trim())) {
					System.out.println("tra chay xuong day");
					try (Jedis j = new Jedis("localhost",4000)) {
						// Chi giu mot session cho moi user: xoa session cu roi luu session moi
						for(String i: j.keys("session:*")) {
							if(j.get(i).equals(username)) {
								j.del(i);
								break;
							}
						}
						j.set("session:"+session, username);
					}catch(Exception e) {
						e.printStackTrace();
					}
					System.out.println("tra ve true");
					// A Redis failure is only printed, so the login still succeeds without a
					// session key.
					return true;
				}
					System.out.println("chay qua if khong return");	
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Builds one row shaped like the login query result and prints when getMd5 of a sample
	 * password equals its PASSWORD value, the same comparison restAuth makes.
	 */
	public static void main(String[] args) {
		List<Map<String, String>> list = new ArrayList<>();
		Map map = new HashMap();
		map.put("PASSWORD","259f0faaace06b9116fb9bc4a4278805");
		list.add(0,map);
		if(getMd5("12345678").equals(list.get(0).get("PASSWORD"))) {
			System.out.println("122");
		}
	}
}
