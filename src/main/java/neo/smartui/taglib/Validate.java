/*
 * Checks a single value against the rules set in its attributes. If the check fails, the tag
 * renders its body as a Velocity template and stops the rest of the page. doStartTag sets valid
 * and returns SKIP_BODY when the value passes, so the body is buffered only when it will be shown.
 * doEndTag then either continues the page or evaluates the body and returns SKIP_PAGE. When
 * checkParams is set, the per-value rules are skipped; instead, each request parameter whose name
 * matches checkParams must match exp.
 */
package neo.smartui.taglib;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import neo.velocity.common.ServiceUtility;

import org.apache.commons.validator.routines.DateValidator;
import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.commons.validator.routines.EmailValidator;

public class Validate implements BodyTag {


	/**
	 * Written by doStartTag and read by doEndTag; it is reset to true at each start.
	 */
	boolean valid;
	private String name;
	private String value;
	private String type;
	private String minValue;
	private String maxValue;
	/**
	 * The pattern used by checkDate for value, minValue and maxValue alike.
	 */
	private String dateFormat="dd/MM/yyyy";
	private String exp;
	private String checkParams;
	
	public String getValue() {
		return value;
	}
	public String getMinValue() {
		return minValue;
	}
	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}
	public String getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}	
	public String getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}	
	public String getExp() {
		return exp;
	}
	public void setExp(String reqExp) {
		this.exp = reqExp;
	}
	
	/**
	 * A length bound of zero means no check. A nonzero bound makes a null value fail.
	 */
	private int minLength;
	private int maxLength;
	boolean notNull;
	
	public int getMinLength() {
		return minLength;
	}
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}
	public int getMaxLength() {
		return maxLength;
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	public boolean isNotNull() {
		return notNull;
	}
	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}
	/**
	 * Rules run in a fixed order: notNull, minLength, maxLength, exp, then type. The first failure
	 * returns at once, so for value "ab" with minLength 3, exp is never tried.
	 */
	public int doStartTag() throws JspException {
		valid = true;
		if (checkParams == null)
		{
			if (notNull)
				if (value == null)
				{
					valid = false;
					return EVAL_BODY_BUFFERED;
				}
			
			if (minLength!=0){
				if (value == null)
				{
					valid = false;
					return EVAL_BODY_BUFFERED;
				}
				if (value.length()<minLength)		
				{
					valid = false;
					return EVAL_BODY_BUFFERED;
				}
			}
			if (maxLength!=0){
				if (value == null)
				{
					valid = false;
					return EVAL_BODY_BUFFERED;
				}
				if (value.length()>maxLength)
				{
					valid = false;
					return EVAL_BODY_BUFFERED;
				}
			}		
			if (exp!=null){
				if (value == null)
				{
					valid = false;
					return EVAL_BODY_BUFFERED;
				}
				if (!value.matches(exp))
				{
					valid = false;
					return EVAL_BODY_BUFFERED;
				}
			}
			// An unrecognised or null type leaves valid true once the earlier rules have passed.
			if ("number".equals(type))
				valid = checkNumber();
			else if ("date".equals(type))
				valid = checkDate();
			else if ("email".equals(type))
				valid = checkEmail();
		}
		// Parameter names are matched against checkParams as a full-string regex, and their values
		// against exp. Parameters with null values are skipped, and the first mismatch ends the
		// scan.
		if (checkParams != null && checkParams.length()>0){
			Map param = ServiceUtility.requestParameterMap(pageContext.getRequest());
			Iterator<?> i = param.keySet().iterator();
			while (i.hasNext()) {
				String key =(String) i.next();
				if (key.matches(checkParams) && pageContext.getRequest().getParameter(key)!=null && !pageContext.getRequest().getParameter(key).matches(exp)){
					valid = false;
					break;
				}
			}
		}
		return valid ? SKIP_BODY : EVAL_BODY_BUFFERED;
	}
	
	/**
	 * DoubleValidator returns null for text it cannot parse. An unparseable bound is ignored,
	 * while an unparseable value fails. Bounds are inclusive, so with min 1 and max 10, the value
	 * 10 passes and 11 fails.
	 */
	public boolean checkNumber(){
		DoubleValidator v = DoubleValidator.getInstance();
		Double min = v.validate(minValue);
		Double max = v.validate(maxValue);
		Double val = v.validate(value);
		if (val == null) return false;
		if (min != null && val < min) return false;
		if (max != null && val > max) return false;
		return true;
	}
	
	/**
	 * Value and bounds are parsed with dateFormat. Because before and after are strict, a date
	 * equal to either bound passes, and an unparseable value fails.
	 */
	public boolean checkDate()
	{
		DateValidator v = DateValidator.getInstance();
		Date min = v.validate(minValue,dateFormat);
		Date max = v.validate(maxValue,dateFormat);
		Date val = v.validate(value,dateFormat);
		if (val == null) return false;
		if (min != null && val.before(min)) return false;
		if (max != null && val.after(max)) return false;
		return true;
	}
	
	/**
	 * Delegates entirely to the shared EmailValidator instance, with no length or range rules.
	 */
	public boolean checkEmail()
	{
		EmailValidator v = EmailValidator.getInstance();
		return v.isValid(value);		
	}
	
	public int doAfterBody() throws JspException {
		return SKIP_BODY;
	}
	protected BodyContent bodyContent=null;
	protected PageContext pageContext=null;
	/**
	 * The attribute fields are exposed to the template by name, for example $name and $value, and
	 * a missing body renders as empty. SKIP_PAGE means nothing after this tag on the page is
	 * rendered when the check fails.
	 */
	public int doEndTag() throws JspException {
		if (valid) return TagSupport.EVAL_PAGE;
		try {
			Map<String,Object> p = new HashMap<String, Object>();
			p.put("name", this.name);
			p.put("value", this.value);
			p.put("type", this.type);
			p.put("minValue", this.minValue);
			p.put("maxValue", this.maxValue);
			p.put("dateFormat", this.dateFormat);
			p.put("exp", this.exp);
			p.put("checkParams", this.checkParams);
			pageContext.getOut().println(ServiceUtility.velocityEval(bodyContent == null ? "" : bodyContent.getString(),p));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return TagSupport.SKIP_PAGE;
	}
	/**
	 * The parent tag is never stored, so this always reports no enclosing tag.
	 */
	public Tag getParent() {
		return null;
	}
	public void release() {

	}
	/**
	 * Must be called before doStartTag when checkParams is used, and before doEndTag, since both
	 * read the request or writer from it.
	 */
	public void setPageContext(PageContext pc) {
		this.pageContext = pc;
	}
	public void setParent(Tag parent) {
	}

	@Override
	public void doInitBody() throws JspException {
	}
	@Override
	public void setBodyContent(BodyContent bc) {
		this.bodyContent = bc;
	}
	public String getCheckParams() {
		return checkParams;
	}
	public void setCheckParams(String checkParams) {
		this.checkParams = checkParams;
	}

}
