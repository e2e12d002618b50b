/*
 * Receives the server's lines for one queued command, parsed or raw, and reports whether it still
 * expects more, which keeps it current.
 */
package com.valtanix.workengine.worker.nntp;

import com.valtanix.nntp.protocol.Response;

public interface NntpResponseInteractor {
	public boolean receiveResponse(Response response);

	public boolean isWaitingForMoreDataFromConnection();

	public long getId();

	public long getJobId();

	public boolean isExpectingResponseObjectFromConnection();

	public void receiveRawMessage(String message);
	
	public void kill();
}
