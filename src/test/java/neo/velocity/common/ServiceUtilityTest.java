/*
 * Calls ServiceUtility's static methods against the data service. qry returns rows as maps, ref
 * and val work with and without parameters, and update returns "1" here. It then turns a request
 * into a parameter map and evaluates a Velocity template that calls back into the service.
 */
package neo.velocity.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import neo.smartui.taglib.Tags;

class ServiceUtilityTest {

	@Test
	void callsTheDataServiceAndServesTemplates() throws Exception {
		Tags.startDataService();
		List<Map<String, String>> rows = ServiceUtility.qry("item_by_id", "default", new String[] { "2" }, 1);
		assertEquals(1, rows.size());
		assertEquals("Đà Nẵng", rows.get(0).get("NAME"));
		assertEquals(4, ServiceUtility.ref("items", "default").size());
		assertEquals("4", ServiceUtility.val("item_count", "default"));
		// val also accepts SQL text in place of a service name, with its placeholder bound to the
		// given parameter.
		assertEquals("Hà Nội", ServiceUtility.val("select name from item where id = ?", "default", new String[] { "1" }, 1));
		assertEquals("1", ServiceUtility.update("rename_item", "default", new String[] { "Đà Nẵng", "2" }, 2));

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setAttribute("user", "lan");
		// "page" has two values and the map keeps the first. The request attribute "user" is
		// included too.
		request.addParameter("page", "2", "3");
		Map params = ServiceUtility.requestParameterMap(request);
		assertEquals("lan", params.get("user"));
		assertEquals("2", params.get("page"));

		params.put("u", new ServiceUtility());
		// The template's $u.val call runs during evaluation, and its result "4" appears in place.
		assertEquals("lan on 2: 4", ServiceUtility.velocityEval("$user on $page: $u.val('item_count', 'default')", params));
	}
}
