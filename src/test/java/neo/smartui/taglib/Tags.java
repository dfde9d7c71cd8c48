package neo.smartui.taglib;

import java.net.BindException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import neo.dataservice.DataService;

/** Runs tags as the JSP container does, against the data service's stand-in. */
public final class Tags {

	private static boolean started;

	public static synchronized void startDataService() throws Exception {
		if (started)
			return;
		try {
			DataService.start();
		} catch (BindException alreadyRunning) {
			// a stand-in started by hand serves the same data
		}
		started = true;
	}

	public static MockPageContext page(String... nameValues) throws Exception {
		startDataService();
		MockHttpServletRequest request = new MockHttpServletRequest();
		for (int i = 0; i < nameValues.length; i += 2)
			request.addParameter(nameValues[i], nameValues[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		return new MockPageContext(new MockServletContext(), request, response);
	}

	/** Runs the tag with the given body; returns doEndTag's answer, the output is in the page. */
	public static int run(Tag tag, MockPageContext page, String body) throws Exception {
		tag.setPageContext(page);
		if (tag.doStartTag() == BodyTag.EVAL_BODY_BUFFERED) {
			BodyTag bodyTag = (BodyTag) tag;
			bodyTag.setBodyContent(new MockBodyContent(body, (HttpServletResponse) page.getResponse()));
			bodyTag.doInitBody();
			bodyTag.doAfterBody();
		}
		return tag.doEndTag();
	}

	public static String render(Tag tag, String body) throws Exception {
		MockPageContext page = page();
		run(tag, page, body);
		return page.getContentAsString();
	}
}
