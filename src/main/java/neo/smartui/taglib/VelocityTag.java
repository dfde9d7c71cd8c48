/*
 * Renders the tag body as an inline Velocity template against the session context and request
 * values, then caches and prints the output. The constructor configures the global Velocity engine
 * with a template path beside velocity.properties and UTF-8 encoding, so each new tag instance
 * reinitialises it. doStartTag only asks for the body to be buffered, and doEndTag does the
 * evaluation.
 */
package neo.smartui.taglib;

import java.io.File;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import neo.velocity.common.NeoContext;
import neo.velocity.common.ServiceUtility;

import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class VelocityTag extends CommonControl implements BodyTag{

	protected Tag parent = null;
	protected BodyContent bodyContent=null;
	/**
	 * Set by setPageContext and read in doEndTag for the session, the request and the writer.
	 */
	protected PageContext pageContext=null;
	
	public VelocityTag(){
		Properties vp;
		try {
			vp = new Properties();
			// Templates resolve from ../templates relative to the folder that holds
			// velocity.properties. If locate cannot find that file, the resulting exception is
			// logged and this instance skips Velocity.init.
			vp.put("file.resource.loader.path", new File(ConfigurationUtils.locate("velocity.properties").getPath()).getParent() + "/../templates/");
			vp.put("output.encoding","UTF-8");
			vp.put("input.encoding","UTF-8");
			vp.put("default.contentType","UTF-8");
			vp.put("file.resource.loader.cache","true");
			Velocity.init(vp);
		}  catch (Exception e) {
			Logger.getLogger("velocity").error(e.getMessage(), e);
			e.printStackTrace();
		} 
	}
	
	public Tag getParent() {
		return parent;
	}

	public void setParent(Tag parent) {
		this.parent = parent;
	}

	public int doStartTag() throws JspException {
		return EVAL_BODY_BUFFERED;
	}

	public void setBodyContent(BodyContent bc) {
		this.bodyContent=bc;
	}

	public void setPageContext(PageContext pc) {
		this.pageContext=pc;
	}

	public void doInitBody() throws JspException {
	}

	public int doAfterBody() throws JspException {
		return SKIP_BODY;
	}

	public void release() {
		
	}

	public int doEndTag() throws JspException {
		// With no body content, nothing is printed or cached.
		if (bodyContent == null) return EVAL_PAGE;
		try{
			// A cached render is printed in place of evaluating the template again.
			Object o  = getCachedObject();
			if(o!=null){
				pageContext.getOut().println(o.toString());                    
				return EVAL_PAGE;
			}
			Reader bodyreader = bodyContent.getReader(); 
			NeoContext n = (NeoContext) pageContext.getSession().getAttribute("n");
			if(n==null) n= new NeoContext();
			Map m = n.getContext();
			Map req_param = ServiceUtility.requestParameterMap(pageContext.getRequest());
			// Request parameters are added after the session values, so a parameter overrides a
			// session entry with the same name. The full set is also available as $param, and the
			// request as $request.
			m.putAll(req_param);
			m.put("param", req_param);
			m.put("request", pageContext.getRequest());
			VelocityContext context = new VelocityContext(m);			
		    StringWriter w = new StringWriter();
		    // The name "velocity" labels this template in Velocity's error messages.
		    Velocity.evaluate(context, w, "velocity", bodyreader);	
		    cacheObject(w.toString());
		    pageContext.getOut().print(w.toString());			
		}catch (Exception ex){Logger.getLogger("velocity").error(ex.getMessage(), ex);ex.printStackTrace();}
		return EVAL_PAGE;
	}

}
