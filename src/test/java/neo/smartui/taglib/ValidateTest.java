/*
 * Runs the Validate tag on a value of a given type with optional limits and reads the verdict from
 * doEndTag. EVAL_PAGE means the value passed. SKIP_PAGE means it failed, and then the tag's body
 * is rendered as the message.
 */
package neo.smartui.taglib;

import static neo.smartui.taglib.Tags.page;
import static neo.smartui.taglib.Tags.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockPageContext;

class ValidateTest {

	private static Validate validate(String type, String value) {
		Validate v = new Validate();
		v.setName("field");
		v.setType(type);
		v.setValue(value);
		return v;
	}

	private static boolean valid(Validate v, String... params) throws Exception {
		// The body "invalid" would be printed on failure. Only the returned code matters here.
		return run(v, page(params), "invalid") == Tag.EVAL_PAGE;
	}

	@Test
	void anInvalidValuePrintsTheMessageAndSkipsThePage() throws Exception {
		Validate v = validate("number", "abc");
		v.setMaxValue("120");
		MockPageContext page = page();
		// The message body is a Velocity template over the tag's own attributes: $name, $value and
		// $maxValue.
		assertEquals(Tag.SKIP_PAGE, run(v, page, "$name: \"$value\" is over $maxValue"));
		assertEquals("field: \"abc\" is over 120", page.getContentAsString().trim());

		page = page();
		assertEquals(Tag.EVAL_PAGE, run(validate("number", "99"), page, "never shown"));
		// A passing value prints nothing, not even its body.
		assertEquals("", page.getContentAsString());

		v = validate("number", "abc");
		v.setPageContext(page());
		// The body is never set or evaluated here, yet doEndTag still returns SKIP_PAGE, so the
		// verdict doesn't depend on the body steps.
		assertEquals(BodyTag.EVAL_BODY_BUFFERED, v.doStartTag());
		assertEquals(Tag.SKIP_PAGE, v.doEndTag());
	}

	@Test
	void notNullAndLengths() throws Exception {
		Validate v = validate("text", null);
		v.setNotNull(true);
		assertFalse(valid(v));
		v.setValue("");
		// notNull rejects null but accepts the empty string.
		assertTrue(valid(v));

		v = validate("text", "abc");
		v.setMinLength(4);
		assertFalse(valid(v));
		v.setValue("abcd");
		assertTrue(valid(v));
		v.setValue(null);
		// A null value fails a minimum length.
		assertFalse(valid(v));

		v = validate("text", "abcd");
		v.setMaxLength(3);
		assertFalse(valid(v));
		v.setValue("abc");
		assertTrue(valid(v));

		v = validate(null, "abcd");
		v.setMinLength(4);
		// With no type, a value of exactly the minimum length (4) still passes, so the bound is
		// inclusive.
		assertTrue(valid(v));
	}

	@Test
	void regularExpression() throws Exception {
		Validate v = validate("text", "0912345678");
		// The pattern is a 0 followed by nine digits. A shorter value fails, and so does null.
		v.setExp("0\\d{9}");
		assertTrue(valid(v));
		v.setValue("09123");
		assertFalse(valid(v));
		v.setValue(null);
		assertFalse(valid(v));
	}

	@Test
	void numberRange() throws Exception {
		Validate v = validate("number", "18");
		v.setMinValue("1");
		v.setMaxValue("120");
		// 18 lies inside 1..120, 0 and 121 fall just outside, and a non-number fails however the
		// limits are set.
		assertTrue(valid(v));
		v.setValue("0");
		assertFalse(valid(v));
		v.setValue("121");
		assertFalse(valid(v));
		v.setValue("x");
		assertFalse(valid(v));
	}

	@Test
	void dateRangeInItsFormat() throws Exception {
		// The limits and value use the default day/month/year format. A year-first value fails
		// until dateFormat is set to yyyy-MM-dd and the limits are cleared.
		Validate v = validate("date", "15/06/2026");
		v.setMinValue("01/01/2026");
		v.setMaxValue("31/12/2026");
		assertTrue(valid(v));
		v.setValue("31/12/2025");
		assertFalse(valid(v));
		v.setValue("2026-06-15");
		assertFalse(valid(v));
		v.setDateFormat("yyyy-MM-dd");
		v.setMinValue(null);
		v.setMaxValue(null);
		assertTrue(valid(v));
	}

	@Test
	void email() throws Exception {
		assertTrue(valid(validate("email", "lan@example.com")));
		assertFalse(valid(validate("email", "lan@")));
	}

	@Test
	void checkParamsTestsEachMatchingRequestParameter() throws Exception {
		Validate v = new Validate();
		// Every request parameter whose name matches checkParams is tested against exp. So "other"
		// holding "<b>" is ignored, while "txt_note" holding "<b>" fails.
		v.setCheckParams("txt_.*");
		v.setExp("[\\w ]*");
		assertTrue(valid(v, "txt_name", "Lan", "other", "<b>"));
		assertFalse(valid(v, "txt_name", "Lan", "txt_note", "<b>"));
	}
}
