/*
 * Unchecked exception for protocol failures; the client throws it out of start when the server
 * rejects reader mode.
 */
package com.valtanix.nntp.protocol;

import org.apache.log4j.Logger;

public class ProtocolException extends RuntimeException {

	private static final long serialVersionUID = 3247808094068663214L;
	private static final Logger log = Logger.getLogger(ProtocolException.class);
	
	public ProtocolException() {
		super();
	}

	public ProtocolException(String message) {
		super(message);
	}

}
