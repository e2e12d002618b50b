/*
 * Unchecked exception for a failed authentication, with or without a message.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.ApplicationRuntimeException;

public class AuthenticationException extends ApplicationRuntimeException {

	private static final long serialVersionUID = 7873056810780127108L;

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String msg) {
		super(msg);
	}


}
