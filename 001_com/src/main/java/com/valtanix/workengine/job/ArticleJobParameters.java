package com.valtanix.workengine.job;

import com.valtanix.nntp.model.Article;

import java.util.Collections;
import java.util.List;

/**
 * Both constructors store a single value under MESSAGE_ID.
 */
public class ArticleJobParameters extends JobParameters {

	public static final String MESSAGE_ID = "messageId";

	/**
	 * Construct the ArticleJob with the given message id
	 * 
	 * @param messageId
	 *            the message id for the desired article
	 */
	public ArticleJobParameters(String messageId) {
		super.set(MESSAGE_ID, messageId);
	}

	/**
	 * Construct the ArticleJob with the given Article (the article still needs to complete NNTP ARTICLE command)
	 * 
	 * @param article
	 *            the article to be built into a message
	 */
	public ArticleJobParameters(Article article) {
		// Only the message id is kept; the article body still has to be fetched by the ARTICLE
		// command.
		super.set(MESSAGE_ID, article.getMessageId());
	}

	@Override
	public List<String> getParameterNames() {
		return Collections.singletonList(MESSAGE_ID);
	}

}
