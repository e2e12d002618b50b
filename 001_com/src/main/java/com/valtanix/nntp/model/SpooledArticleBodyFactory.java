/*
 * Creates article bodies by asking the given ArticleSpool for a new spooled body under each key,
 * without checking whether one already exists.
 */
package com.valtanix.nntp.model;

public class SpooledArticleBodyFactory implements ArticleBodyFactory{

    private final ArticleSpool articleSpool;

    public SpooledArticleBodyFactory(ArticleSpool articleSpool){
        this.articleSpool = articleSpool;
    }

    public ArticleBody createArticleBody(String key) {
        return articleSpool.createSpooledArticleBody(key);
    }

}
