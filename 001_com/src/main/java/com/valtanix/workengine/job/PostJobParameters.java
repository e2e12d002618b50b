/*
 * Carries the article to post as a field instead of a named string value, so it reports no
 * required parameter names.
 */
package com.valtanix.workengine.job;

import com.valtanix.nntp.model.Article;

import java.util.Collections;
import java.util.List;

public class PostJobParameters extends JobParameters {
	private final Article article;

	public PostJobParameters(final Article article) {
		this.article = article;
	}

	@Override
	public List<String> getParameterNames() {
		return Collections.emptyList();
	}

	public Article getArticle() {
		return article;
	}
}
