package org.apache.shiro.realm.neo;

import javax.servlet.ServletRequest;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;

public class AuthenticationFormFilter extends FormAuthenticationFilter {
	/**
	* Sets the given {@code ae} exception's {@link Exception#getMessage() message} as a request attribute
	*
	* {@code request} to be reused elsewhere if desired.
	*
	* @param request the incoming ServletRequest
	* @param ae the authentication exception that occured
	*/
	protected void setFailureAttribute(ServletRequest request, AuthenticationException ae) {
	//get message of exception to send to jsp
	String detailMessage = ae.getMessage();
	request.setAttribute(getFailureKeyAttribute(), detailMessage);
}
}
