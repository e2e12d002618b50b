/*
 * Declares access to the main tab component and an about action.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.tabs.MainApplicationTabComponent;

public interface MainApplicationBody {
    MainApplicationTabComponent getMainTabComponent();

    void about();
}
