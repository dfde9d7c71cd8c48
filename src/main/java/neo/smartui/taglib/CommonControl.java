/*
 * Holds the attributes shared by the data-bound JSP tags and turns the comma-separated params
 * attribute into the array that is passed to the service. It also builds the common HTML
 * attributes and keeps rendered HTML in one static map shared by every instance. A subclass checks
 * getCachedObject before it renders and calls cacheObject afterwards. Both calls do nothing when
 * the tag has no cache key.
 */
package neo.smartui.taglib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base of the data-bound tags: the attributes they share, the service's
 * parameters and a cache of the rendered HTML kept for the life of the
 * application under the tag's <code>cache</code> key.
 */
public class CommonControl extends TagSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * The map is static and concurrent, so entries outlive each tag instance and request and can
	 * be read and written by concurrent requests. Each value is a pair {html, params}, and params
	 * may be null. Nothing here removes an entry, and a second put under the same key replaces the
	 * first.
	 */
	private static final Map<String, Object[]> cache = new ConcurrentHashMap<String, Object[]>();

	protected String service;
	/**
	 * These defaults apply when the page leaves the src, serviceType or paramSize attribute out.
	 */
	protected String src = "default";
	protected String serviceType = "qry";
	protected String paramSize = "0";
	protected String _default;
	protected String name;
	protected String parameters;
	protected String cssClass;
	protected String style;
	protected String cacheKey;

	public void setService(String service) {
		this.service = service;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setParamSize(String paramSize) {
		this.paramSize = paramSize;
	}

	public void setDefault(String _default) {
		this._default = _default;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The service's parameters, comma-separated (the attribute can't be named
	 * "parameters": getParameters() returns them as an array). */
	public void setParams(String parameters) {
		this.parameters = parameters;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setCache(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String[] getParameters() {
		if (parameters == null || parameters.equals(""))
			return new String[0];
		// A limit of -1 keeps trailing empty strings, so "1,," gives three parameters ("1", "",
		// "") rather than one. An absent or empty attribute gives an array of length zero.
		return parameters.split(",", -1);
	}

	/**
	 * Each attribute appears only when it is set, in the order id, name, class, style, and each
	 * starts with a space so the result can follow the tag name directly. For example, id and name
	 * "city" give ` id="city" name="city"`.
	 */
	public String getCommonAttr() {
		StringBuilder attr = new StringBuilder();
		if (getId() != null)
			attr.append(" id=\"" + getId() + "\"");
		if (name != null)
			attr.append(" name=\"" + name + "\"");
		if (cssClass != null)
			attr.append(" class=\"" + cssClass + "\"");
		if (style != null)
			attr.append(" style=\"" + style + "\"");
		return attr.toString();
	}

	public Object getCachedObject() {
		Object[] os = getCachedObjectWithParam();
		// The result is null both when there is no key and when nothing is stored under it.
		// Otherwise element 0 is the HTML.
		return os == null ? null : os[0];
	}

	public Object[] getCachedObjectWithParam() {
		if (cacheKey == null || cacheKey.equals(""))
			return null;
		return cache.get(cacheKey);
	}

	public void cacheObject(String html) {
		cacheObject(html, null);
	}

	/**
	 * A blank or null key stores nothing, so a tag without a cache attribute renders again on
	 * every request.
	 */
	public void cacheObject(String html, Map params) {
		if (cacheKey != null && !cacheKey.equals(""))
			cache.put(cacheKey, new Object[] { html, params });
	}
}
