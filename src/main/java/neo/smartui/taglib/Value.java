/*
 * Runs a service and exposes its result to the page in two ways: as a request attribute named by
 * the tag id, defaulting to "v", and as variables for rendering the buffered body as a Velocity
 * template. All the work happens in doEndTag, after the body has been buffered. A serviceType of
 * "val" exposes a single value as $value. Otherwise the first row's columns become variables,
 * followed by the session context, the request parameters, list, request and param. Cached output
 * is reused together with its cached variable map.
 */
package neo.smartui.taglib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.TagSupport;

import neo.velocity.common.NeoContext;
import neo.velocity.common.ServiceUtility;

public class Value extends CommonControl implements BodyTag{
	protected BodyContent bodyContent=null;
	public int doStartTag() throws JspException {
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
		try{
			Object[] os=getCachedObjectWithParam();
			// Only when both the rendered text and the map are cached is the service skipped.
			if(os==null||os[0]==null||os[1]==null){
				StringBuilder out = new StringBuilder();
				if(service!=null && !service.equals("")){
					String attr = getId()==null?"v":getId();
					// Later putAll calls overwrite earlier keys, so a request parameter beats a
					// row column of the same name. A column NAME=x with ?NAME=y gives $NAME as y.
					Map p  = new HashMap();
					if(serviceType.equals("val")){
						Object v = ServiceUtility.val(service,src, getParameters(), Integer.parseInt(paramSize));
						pageContext.getRequest().setAttribute(attr, v);
						p.put("value", v);
					}
					else {
						List<Map<String,String>> list=null;
						if(serviceType.equals("ref"))
							list = ServiceUtility.ref(service,src, getParameters(), Integer.parseInt(paramSize));
						else
							list =  ServiceUtility.qry(service,src, getParameters(), Integer.parseInt(paramSize));
						
						if (list.size()>0){
							Iterator<?> i = list.get(0).keySet().iterator();
							while(i.hasNext()){
								Object key = i.next();
								p.put(key, list.get(0).get(key));
							}
						}
						// Session attribute "n" supplies shared context; a fresh NeoContext is
						// used when it is absent.
						NeoContext n = (NeoContext) pageContext.getSession().getAttribute("n");
						if(n==null) n= new NeoContext();
						p.putAll(n.getContext()); 

						p.put("list", list);
						p.put("request", pageContext.getRequest());
						Map req_param = ServiceUtility.requestParameterMap(pageContext.getRequest()); 
						p.putAll(req_param);
						p.put("param", req_param);
						pageContext.getRequest().setAttribute(attr, p);
					}
					// Without a body, the request attribute is still set, but nothing is rendered
					// or cached.
					if(bodyContent!=null) {
						out.append(ServiceUtility.velocityEval(bodyContent.getString(),p));
						cacheObject(out.toString(),p);
						pageContext.getOut().print(out.toString());
					}
				}
			}
			else{
				String attr = getId()==null?"v":getId();
				pageContext.getRequest().setAttribute(attr, os[1]);
				// The cached map is republished so later page code sees the same attribute as on a
				// fresh run.
				if(bodyContent!=null) pageContext.getOut().println(os[0].toString());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return TagSupport.EVAL_PAGE;
	}

	@Override
	public void setBodyContent(BodyContent bc) {
		bodyContent=bc;
	}
}
