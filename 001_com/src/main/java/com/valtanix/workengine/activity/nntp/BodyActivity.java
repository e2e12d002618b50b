/*
 * Fetches only an article's body with the BODY command and reuses ArticleActivity's line parsing.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;

import org.apache.log4j.Logger;

public class BodyActivity extends ArticleActivity {

    private static final Logger log = Logger.getLogger(BodyActivity.class);

    public BodyActivity(long id, ActivityParameters parameters) {
        super(id, parameters);
        // The BODY reply carries no headers, so parsing starts in body mode and the first line
        // already goes to the attachment processor or to the body lines.
        super.inHeader = false;
    }

    public NNTPCommand getNntpCommand() {
        return new NNTPCommand(CommandCode.BODY, messageId);
    }

    public ActivityType getType() {
        return ActivityType.ARTICLE_BODY;
    }

    @Override
    public String toString() {
        return String.format("BodyActivity(id=%d, Message-ID=%s)", getId(), messageId);
    }
}
