package com.valtanix.browser.content;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.progress.ProgressTracker;

/**
 * Creates article processors
 */
public interface ArticleProcessorFactory {

    /**
     * Creates a stateful aticle processor for the given active job id
     *
     * @param activeJobId
     * @return
     */
    public StatefulArticleProcessor createStatefulArticleProcessor(Newsgroup newsgroup, ProgressTracker progressTracker, long activeJobId);

    /**
     * Creates a stateful aticle processor for the given active job id
     *
     * @param activeJobId
     * @return
     */
    public StatefulArticleProcessor createStatefulArticleProcessor(Newsgroup newsgroup, long activeJobId);
}
