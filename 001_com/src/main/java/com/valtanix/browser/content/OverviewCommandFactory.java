/*
 * Declares a single factory method that creates an OverviewCommand from a newsgroup, an
 * OverviewRange and an ArticleProcessor.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.OverviewRange;
import com.valtanix.nntp.command.ArticleProcessor;
import com.valtanix.nntp.command.OverviewCommand;

public interface OverviewCommandFactory{
    public OverviewCommand createOverviewCommand(Newsgroup group, OverviewRange r,ArticleProcessor processor);
}
