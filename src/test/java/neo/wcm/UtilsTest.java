/*
 * Stores a string and a map in the Utils store, reads them back, lists the keys through getCache
 * and deletes one key. The check shows the other key survives and a missing key reads as null.
 */
package neo.wcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilsTest {

	@Test
	void storesStringsAndMapsListsAndDeletesTheirKeys() {
		Utils store = new Utils();
		// The "utils-test:" prefix keeps these keys apart from those other tests store.
		store.cacheObject("utils-test:page", "<p>Xin chào $name</p>");
		// The string comes back as stored, and its $name is not evaluated.
		assertEquals("<p>Xin chào $name</p>", store.getCachedString("utils-test:page"));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "Trang chủ");
		map.put("order", 3);
		store.cacheObject("utils-test:map", map);
		// The map comes back equal, its integer value included.
		assertEquals(map, store.getCachedObject("utils-test:map"));

		assertTrue(store.getCache().containsAll(java.util.Arrays.asList("utils-test:page", "utils-test:map")));
		store.delCachedObject("utils-test:page");
		assertNull(store.getCachedString("utils-test:page"));
		// Deleting removes the key from the listing as well as its value.
		assertFalse(store.getCache().contains("utils-test:page"));
		assertTrue(store.getCache().contains("utils-test:map"));
		assertNull(store.getCachedObject("utils-test:missing"));
	}
}
