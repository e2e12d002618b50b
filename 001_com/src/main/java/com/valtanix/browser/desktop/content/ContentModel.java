/*
 * Gives access to a content view's newsgroup and reloads that group.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.newsgroup.Newsgroup;

public interface ContentModel {

    void reloadGroup();

    Newsgroup getNewsgroup();
}
