/*
 * Adds to Content a map of named string headers, readable whole, replaceable, or queried by name.
 */
package com.valtanix.browser.content;

import java.util.Map;

public interface UsenetContent extends Content
{
	public abstract Map<String, String> getHeaders() ;

	public abstract void setHeaders(Map<String, String> headers) ;

	public abstract String getHeader(String s) ;

}
