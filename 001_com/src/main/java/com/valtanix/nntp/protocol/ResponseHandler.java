package com.valtanix.nntp.protocol;

/**
 * Interface definition for handling SessionCallable protocol events.
 *
 */
public interface ResponseHandler {

	/**
	 * Called when processing started.
	 */
	public void start();

	/**
	 * Called when a response has been received.
	 * @param response
	 */
	public void handleResponse(Response response);

	/**
	 * Called when a protocol-line has been read from the input-stream.
	 * @param line
	 */
	public void handleProtocolLine(String line);

	/**
	 * Called when an exception occurred.
	 * @param exception
	 */
	public void setError(Exception exception);

	/**
	 * Called when processing has finished.
	 */
	public void finish();

	/**
	 * Returns the used raw data.
	 * @return
	 */
	public String getData();
}
