/*
 * Holds the job id and the article to post in a final field that PostActivity reads through
 * getArticle. Nothing goes into the name-keyed store, so the name list is empty.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.model.Article;
import com.valtanix.workengine.activity.ActivityParameters;

import java.util.Collections;
import java.util.List;

public class PostActivityParameters extends ActivityParameters {

	private final Article article;
	
	public PostActivityParameters(long jobId, Article article) {
		super(jobId);
		this.article = article;
	}
	
	public Article getArticle() {
		return article;
	}

	@Override
	public List<String> getParameterNames() {
		return Collections.emptyList();
	}

}
