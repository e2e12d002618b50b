package com.valtanix.nntp.command;

import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.model.ArticleBodyFactory;

/**
 * Builds an ArticleCommand after giving the article a body from the supplied factory, because
 * ArticleCommand appends lines to that body.
 */
public class CommandFactory {
	
	public ArticleCommand createArticleCommand(Article article, ArticleBodyFactory articleBodyFactory) {
		article.setBody(articleBodyFactory.createArticleBody(article.getMessageId()));
		return new ArticleCommand(article);
	}
	

}
