/*
 * Holds a job id and one message id under the "messageId" key, which ArticleActivity reads back in
 * its constructor; getParameterNames lists only that key.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.workengine.activity.ActivityParameters;

import java.util.Collections;
import java.util.List;

public class ArticleActivityParameters extends ActivityParameters {

    public static final String MESSAGE_ID = "messageId";

    public ArticleActivityParameters(long jobId, String messageId) {
        super(jobId);
        set(MESSAGE_ID, messageId);
    }

    @Override
    public List<String> getParameterNames() {
        return Collections.singletonList(MESSAGE_ID);
    }
}
