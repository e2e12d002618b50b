package com.valtanix.browser.content;

import com.valtanix.nntp.command.ArticleProcessor;

/**
 * An ArticleProcessor that buffers state between articles.  This interface can be used to
 * indicate that the processor should persist any articles it has buffered and clear its state.
 */
public interface StatefulArticleProcessor extends ArticleProcessor {
    /**
     * Implementations should persist any buffered Articles and/or PartialFiles and clear state.
     */
    void finishedProcessingArticles();
}
