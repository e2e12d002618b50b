/*
 * Holds a job id and one message id under "messageId", the same key string that the inherited
 * ArticleActivity constructor reads.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.workengine.activity.ActivityParameters;

import java.util.Collections;
import java.util.List;

public class BodyActivityParameters extends ActivityParameters {

    public static final String MESSAGE_ID = "messageId";

    public BodyActivityParameters(long jobId, String messageId) {
        super(jobId);
        set(MESSAGE_ID, messageId);
    }

    @Override
    public List<String> getParameterNames() {
        return Collections.singletonList(MESSAGE_ID);
    }
}
