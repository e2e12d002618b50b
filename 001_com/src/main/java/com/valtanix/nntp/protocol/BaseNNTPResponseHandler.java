package com.valtanix.nntp.protocol;

import org.apache.log4j.Logger;

/**
 * Handler that does nothing by default. Subclasses override only the callbacks they need. Anything
 * not overridden is only logged at debug level.
 */
public class BaseNNTPResponseHandler implements ResponseHandler {

	private static final Logger log = Logger.getLogger(BaseNNTPResponseHandler.class);

	public BaseNNTPResponseHandler() {
	}

	public void finish() {
	}

	/**
	 * Override this if you care about simple responses.
	 * 
	 * @param res
	 */
	public void handleResponse(Response res) {
		log.debug("Unknown Command, response: " + res.getMessage());
	}

	/**
	 * Override this if you want more precise handling of data lines.
	 * 
	 * @param dataLine
	 */
	public void handleProtocolLine(String dataLine) {
		log.debug("You probably meant to override this...dataLine = "+dataLine);
	}

	public void setError(Exception e) {
	}
	
	public void start() {
	}

	/**
	 * Returns null, so handlers that collect data lines must override this.
	 */
	public String getData() {
		return null;
	}

}
