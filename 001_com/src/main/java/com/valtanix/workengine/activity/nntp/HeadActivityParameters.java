/*
 * Holds the job id and one message id, stored under MESSAGE_ID in the inherited parameter store
 * for the activity to read.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.workengine.activity.ActivityParameters;

import java.util.Collections;
import java.util.List;

public class HeadActivityParameters extends ActivityParameters {

	public static final String MESSAGE_ID = "messageId";

	public HeadActivityParameters(long jobId, String messageId) {
		super(jobId);
		this.set(HeadActivityParameters.MESSAGE_ID, messageId);
	}

	@Override
	public List<String> getParameterNames() {
		// The single-element list is immutable, so callers cannot add names to it.
		return Collections.singletonList(HeadActivityParameters.MESSAGE_ID);
	}
}
