/*
 * Builds a complete select element, carrying the attributes from getCommonAttr, whose options come
 * from a service call. ID is the option value, NAME is its text, and the option whose ID equals
 * _default is marked selected. The finished markup is cached and printed. A cached copy is printed
 * without calling the service, and "ref" versus other serviceType values chooses
 * ServiceUtility.ref or qry.
 */
package neo.smartui.taglib;

import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;

import neo.velocity.common.ServiceUtility;

public class Select extends CommonControl{
	
	public int doStartTag() throws JspException {
		
		try{
			Object o  = getCachedObject();
			if(o!=null){
				pageContext.getOut().println(o.toString());                    
				return SKIP_BODY;
			}
			StringBuilder out = new StringBuilder();
			// The opening tag is written before the service check, so no service still yields an
			// empty select.
			out.append("<select"+getCommonAttr()+">\n");
			if(service!=null && !service.equals("")){
				List<Map<String,String>> rows=null;
				System.out.println(service+","+serviceType);
				if(serviceType.equals("ref"))
					rows = ServiceUtility.ref(service,src, getParameters(), Integer.parseInt(paramSize));
				else
					rows =  ServiceUtility.qry(service,src, getParameters(), Integer.parseInt(paramSize));
				if(rows!=null)					
					for (Map<String, String> item: rows){
						out.append("<option value=\""+escapeHtml(item.get("ID"))+"\"");
						// The comparison uses the unescaped ID; a row missing ID throws, and
						// nothing is printed or cached.
						if(_default!=null && _default.equals(item.get("ID").toString()))
							out.append(" selected");
						out.append(">"+escapeHtml(item.get("NAME"))+"</option>\n");
					}
			}
			// The closing tag is always appended before caching, unless an exception was thrown
			// earlier.
			out.append("</select>");
			cacheObject(out.toString());
			pageContext.getOut().println(out.toString());                    
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return SKIP_BODY;
	}

	/**
	 * Maps &, <, >, " and ' to entities; for example x>1 becomes x&gt;1. Null becomes the text
	 * null.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
