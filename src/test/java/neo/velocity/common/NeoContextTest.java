package neo.velocity.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class NeoContextTest {

	@Test
	void answersSettingsLanguagesAndGroovyFromTheShippedFiles() throws Exception {
		NeoContext n = new NeoContext();
		assertEquals("vi_VN", n.getLanguage());
		assertEquals("30000", n.props("default.service_timeout"));
		assertEquals("Xin chào", n.i18n("hello"));
		assertEquals("Xin chào", n.i18n("hello", "vi_VN"));
		assertEquals("Xin chào", n.getI18n().get("hello"));

		Map context = n.getContext();
		assertEquals(n.getI18n(), context.get("i18n"));
		assertTrue(context.get("u") instanceof ServiceUtility);
		assertSame(n, context.get("n"));
		assertTrue(context.containsKey("l"));

		assertEquals(42, n.eval("[1, 2, 3].sum() * 7"));
	}
}
