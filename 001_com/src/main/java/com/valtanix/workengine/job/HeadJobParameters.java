package com.valtanix.workengine.job;

import java.util.Collections;
import java.util.List;

/**
 * Holds a single message id under MESSAGE_ID; the names list from singletonList is immutable.
 */
public class HeadJobParameters extends JobParameters {

	public static final String MESSAGE_ID = "messageId";

	/**
	 * Constructs the HeadJob with the given Message Id
	 * 
	 * @param messageId
	 *            the message-id for the desired article
	 */
	public HeadJobParameters(String messageId) {
		super.set(MESSAGE_ID, messageId);
	}

	/**
	 * @see com.valtanix.workengine.job.JobParameters#getParameterNames()
	 */
	@Override
	public List<String> getParameterNames() {
		return Collections.singletonList(MESSAGE_ID);
	}
}
