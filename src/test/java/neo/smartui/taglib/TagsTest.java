/*
 * Renders each data-bound tag through Tags against the data service and checks the HTML with
 * string matches or jsoup selectors. The expected texts follow the rows of the "items", "tree",
 * "item_by_id" and "item_count" services. For example, "items" yields four rows with ids 1 to 4,
 * and the fourth row's text contains HTML special characters.
 */
package neo.smartui.taglib;

import static neo.smartui.taglib.Tags.page;
import static neo.smartui.taglib.Tags.render;
import static neo.smartui.taglib.Tags.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockPageContext;

class TagsTest {

	@Test
	void selectListsTheRowsWithTheDefaultSelectedAndEscaped() throws Exception {
		Select select = new Select();
		select.setId("city");
		select.setName("city");
		select.setService("items");
		select.setDefault("2");
		// The body is null because these tags build their output from the rows alone.
		String html = render(select, null);
		assertTrue(html.startsWith("<select id=\"city\" name=\"city\">"));
		assertTrue(html.contains("<option value=\"1\">Hà Nội</option>"));
		assertTrue(html.contains("<option value=\"2\" selected>Đà Nẵng</option>"));
		// Row 4's text holds &, quotes and angle brackets, so this checks that option text is
		// written as HTML entities.
		assertTrue(html.contains("<option value=\"4\">Tom &amp; &quot;Jerry&quot; &lt;b&gt;</option>"));
	}

	@Test
	void optionListsTheOptionsAlone() throws Exception {
		Option option = new Option();
		option.setService("items");
		option.setDefault("3");
		String html = render(option, null);
		assertFalse(html.contains("<select"));
		// Wrapping the fragment in a select gives jsoup the context options belong in. Four
		// options means one per row.
		assertEquals(4, Jsoup.parse("<select>" + html + "</select>").select("option").size());
		assertTrue(html.contains("<option value=\"3\" selected>Hồ Chí Minh</option>"));
	}

	@Test
	void checkListAndRadioListGiveAnInputPerRow() throws Exception {
		CheckList checks = new CheckList();
		checks.setName("cities");
		checks.setService("items");
		String html = render(checks, null);
		// Each input's id is the name, an underscore and the 1-based row number, so the fourth row
		// gets cities_4. Its value x<y appears escaped inside the attribute.
		assertTrue(html.contains("<span><input type=\"checkbox\" value=\"HN\" id=\"cities_1\" name=\"cities\">Hà Nội</span>"));
		assertTrue(html.contains("value=\"x&lt;y\" id=\"cities_4\""));

		RadioList radios = new RadioList();
		radios.setName("place");
		radios.setService("items");
		// With "ref" the same rows come through the cursor form of the service, and the markup has
		// the same shape.
		radios.setServiceType("ref");
		html = render(radios, null);
		assertEquals(4, Jsoup.parse(html).select("input[type=radio][name=place]").size());
		assertTrue(html.contains("<span><input type=\"radio\" value=\"DN\" id=\"place_2\" name=\"place\">Đà Nẵng</span>"));
	}

	@Test
	void treeViewNestsEachRowUnderItsParentOnceAndLeavesOutOrphans() throws Exception {
		TreeView tree = new TreeView();
		tree.setId("tree");
		tree.setService("tree");
		Element ul = Jsoup.parse(render(tree, null)).selectFirst("ul#tree");
		// Each ">" anchors a direct child, so these selectors prove the nesting depth and not just
		// that the item is present.
		assertEquals("Việt Nam", ul.selectFirst("> li#1 > a").text());
		assertEquals("#north", ul.selectFirst("> li#1 > ul > li#2 > a").attr("href"));
		assertEquals("Hà Nội", ul.selectFirst("> li#1 > ul > li#2 > ul > li#3").text());
		assertEquals("Miền Nam", ul.selectFirst("> li#1 > ul > li#4").text());
		// Item 3 appears exactly once: a row is placed under its parent only, not also at the top
		// level.
		assertEquals(1, ul.select("li#3").size());
		// Row 5 has no parent among the rows, so it is left out entirely.
		assertTrue(ul.select("li#5").isEmpty());
	}

	@Test
	void bootstrapMenuIsTheUsersMenu() throws Exception {
		// The tree view is called without a page. The "/app" argument is prefixed to every link,
		// as the href check below shows.
		String admin = new TreeView().getBootstrapMenu("menu", "", "admin", "default", "/app", "vi_VN");
		Element menu = Jsoup.parse("<ul>" + admin + "</ul>").body();
		assertEquals(2, menu.select("> ul > li.treeview").size());
		assertEquals("/app/example.jsp", menu.selectFirst("li.treeview > a").attr("href"));
		assertEquals("fa fa-home", menu.selectFirst("i#menu_1").className());
		// :has picks the treeview item whose icon has id menu_2, and its treeview-menu list holds
		// that item's children.
		Element sub = menu.selectFirst("li.treeview:has(i#menu_2) > ul.treeview-menu");
		assertEquals("Người dùng", sub.selectFirst("li#3").text());
		assertEquals("/app/example.jsp?tab=roles", sub.selectFirst("li#4 > a").attr("href"));

		// The guest gets the home entry but not the administration entry, so the menu depends on
		// the user argument.
		String guest = new TreeView().getBootstrapMenu("menu", "", "guest", "default", "/app", "vi_VN");
		assertTrue(guest.contains("Trang chủ"));
		assertFalse(guest.contains("Quản trị"));
	}

	@Test
	void valueRendersItsBodyOverTheFirstRowAndSharesTheRows() throws Exception {
		Value value = new Value();
		value.setId("item");
		value.setService("item_by_id");
		value.setParams("1");
		value.setParamSize("1");
		MockPageContext page = page("who", "Lan");
		// The body is a Velocity template. $NAME and $VAL are the first row's columns, $param
		// holds the request parameters and $list holds all rows, here one.
		run(value, page, "$NAME ($VAL) $param.who $list.size()");
		assertEquals("Hà Nội (HN) Lan 1", page.getContentAsString());
		// The first row is also stored as a request attribute under the tag's id, for later code
		// on the page.
		assertEquals("HN", ((Map) page.getRequest().getAttribute("item")).get("VAL"));
	}

	@Test
	void valueOfAValServicePutsTheValueUnderV() throws Exception {
		Value value = new Value();
		value.setService("item_count");
		value.setServiceType("val");
		MockPageContext page = page();
		run(value, page, "count: $value");
		assertEquals("count: 4", page.getContentAsString());
		// For a "val" service the single value is $value in the body and request attribute "v".
		assertEquals("4", page.getRequest().getAttribute("v"));
	}

	@Test
	void velocityTagRendersWithI18nAndTheRequestParameters() throws Exception {
		VelocityTag tag = new VelocityTag();
		MockPageContext page = page("who", "Lan");
		// $who and $param.who both yield the request parameter. The two #if branches print only
		// because n and u are present in the context.
		run(tag, page, "$i18n.hello, $param.who $who #if($n)n#end #if($u)u#end");
		assertEquals("Xin chào, Lan Lan n u", page.getContentAsString());
	}

	@Test
	void cacheServesWhatItRenderedFirst() throws Exception {
		Cache first = new Cache();
		first.setCache("cache-test");
		assertEquals("first", render(first, "first"));
		Cache second = new Cache();
		second.setCache("cache-test");
		// The second tag shares the key, so it outputs what the first rendered and ignores its own
		// body. Its copy ends with a line break, and removing \r makes the check independent of
		// the platform's line ending.
		assertEquals("first\n", render(second, "second").replace("\r", ""));

		Cache uncached = new Cache();
		// Without a key the body is rendered as is.
		assertEquals("second", render(uncached, "second"));
	}

	@Test
	void aDataTagWithACacheKeyServesTheCachedHtml() throws Exception {
		Select select = new Select();
		select.setService("items");
		select.setCache("select-test");
		String html = render(select, null);
		// Pointing the tag at a service that doesn't exist shows the second render never calls the
		// service. Its HTML comes from the entry under "select-test".
		select.setService("no_such_service");
		assertEquals(html, render(select, null));
	}
}
