package com.valtanix.nntp.command;

import com.valtanix.nntp.model.Article;

/**
 * Callback to which a command hands a fetched article for further handling.
 */
public interface ArticleProcessor {
	void processArticle(Article article);
}
