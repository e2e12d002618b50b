/*
 * Reuses ArticleActivity's handling and its messageId. It changes only the command sent (HEAD),
 * the reported type (ARTICLE_HEAD) and the string form.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;

/**
 * <p>HeadActivity to handle the NNTP-related "HEAD" retrieval command.</p>
 * 
 *
 */
public class HeadActivity extends ArticleActivity {
	
	public HeadActivity(long id, ActivityParameters params) {
		super(id, params);
	}

	@Override
	public NNTPCommand getNntpCommand() {
		// messageId is inherited from ArticleActivity and is the command's only argument.
		return new NNTPCommand(CommandCode.HEAD, messageId);
	}

	@Override
	public ActivityType getType() {
		return ActivityType.ARTICLE_HEAD;
	}
	
	@Override
	public String toString() {
		return String.format("HeadActivity(id=%d, Message-ID=%s)", this.getId(), this.messageId);
	}
}
