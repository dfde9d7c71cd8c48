/*
 * Reuses the rendered text of a JSP body. doStartTag prints any cached object and skips the body;
 * otherwise the body is buffered, and doEndTag stores it in the cache and prints it. The
 * skipEndTag flag carries the start-tag decision to doEndTag, so both calls must run in that order
 * on the same instance.
 */
package neo.smartui.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.TagSupport;

public class Cache extends CommonControl implements BodyTag {

	protected BodyContent bodyContent = null;
	/**
	 * Set only when cached text was printed. It is reset at each start so that a reused instance
	 * does not keep an earlier decision.
	 */
	boolean skipEndTag;
	
	@Override
	public int doStartTag() throws JspException {
		skipEndTag = false;
		try{
			Object o  = getCachedObject();
			if(o==null) return BodyTag.EVAL_BODY_BUFFERED;
			pageContext.getOut().println(o.toString());                    
			skipEndTag = true;
			return TagSupport.SKIP_BODY;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// If reading or printing the cache throws, the body is buffered as if nothing were cached.
		return BodyTag.EVAL_BODY_BUFFERED;
	}

	@Override
	public void doInitBody() throws JspException {
	}

	@Override
	public int doAfterBody() throws JspException {
		return TagSupport.SKIP_BODY;
	}

	@Override
	public void release() {
	}

	@Override
	public int doEndTag() throws JspException {
		if(!skipEndTag)
			try {
				cacheObject(bodyContent.getString());
				pageContext.getOut().print(bodyContent.getString());
			} catch (Exception e) {
				e.printStackTrace();
			}	
		return TagSupport.EVAL_PAGE;
	}

	public void setBodyContent(BodyContent bc) {
		bodyContent = bc;
	}

	
}
