/*
 * Stores article bodies by key, with create, lookup, presence test and removal.
 */
package com.valtanix.nntp.model;

public interface ArticleSpool {

	public ArticleBody createSpooledArticleBody(String key);
    public ArticleBody getSpooledArticleBody(String key);
    public boolean hasSpooledArticle(String key);
    public void delete(String key);

}
