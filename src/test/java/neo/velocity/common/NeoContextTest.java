/*
 * Checks NeoContext against the settings, language files and Groovy evaluation it loads, and then
 * parseContent. parseContent expands a presentation template held in the Utils store and, when a
 * theme name is given, wraps the result in that theme.
 */
package neo.velocity.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import neo.wcm.Utils;

class NeoContextTest {

	@Test
	void answersSettingsLanguagesAndGroovyFromTheShippedFiles() throws Exception {
		NeoContext n = new NeoContext();
		assertEquals("vi_VN", n.getLanguage());
		assertEquals("30000", n.props("default.service_timeout"));
		// The two-argument i18n call with the default language gives the same text as the
		// one-argument call and the map.
		assertEquals("Xin chào", n.i18n("hello"));
		assertEquals("Xin chào", n.i18n("hello", "vi_VN"));
		assertEquals("Xin chào", n.getI18n().get("hello"));

		// The template context exposes i18n, u, n and l, and n is the NeoContext itself.
		Map context = n.getContext();
		assertEquals(n.getI18n(), context.get("i18n"));
		assertTrue(context.get("u") instanceof ServiceUtility);
		assertSame(n, context.get("n"));
		assertTrue(context.containsKey("l"));

		// The Groovy script's Integer result compares equal to 42.
		assertEquals(42, n.eval("[1, 2, 3].sum() * 7"));
	}

	@Test
	void parseContentFillsThePlaceholderAndWrapsThePageInItsTheme() throws Exception {
		Utils store = new Utils();
		// ${content:_:neoTestBox} is replaced by the rendered presentation_template:neoTestBox.
		// That template is itself Velocity, so 6 * 7 becomes 42, and $store is the store passed
		// in, whose name renders as wcm.
		store.cacheObject("presentation_template:neo-test-page", "<h1>$store.getName()</h1>${content:_:neoTestBox}");
		store.cacheObject("presentation_template:neoTestBox", "#set($x = 6 * 7)<div>$x</div>");
		store.cacheObject("theme_template:neo-test", "<body>$body_content</body>");
		assertEquals("<h1>wcm</h1><div>42</div>", NeoContext.parseContent(store, null, "neo-test-page", null));
		// With a theme name, the rendered page becomes $body_content of theme_template:neo-test.
		assertEquals("<body><h1>wcm</h1><div>42</div></body>", NeoContext.parseContent(store, null, "neo-test-page", "neo-test"));

		store.cacheObject("presentation_template:neo-test-two", "${content:_:neoTestBox}|${content:_:neoTestOther}");
		store.cacheObject("presentation_template:neoTestOther", "<p>other</p>");
		// Two placeholders in one template are each filled with their own template.
		assertEquals("<div>42</div>|<p>other</p>", NeoContext.parseContent(store, null, "neo-test-two", null));
	}
}
