/*
 * Makes an article body for a key; implementations choose where it is stored.
 */
package com.valtanix.nntp.model;

public interface ArticleBodyFactory {

    public ArticleBody createArticleBody(String key);
}
