/*
 * Contract for a content view: activate content by id, expose its model and preview orientation.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.widget.SignalManager;
import com.trolltech.qt.core.Qt;

public interface ContentPanel extends SignalManager {

    void activateContent(long contentId);

    ContentModel getContentModel();

    Qt.Orientation getPreviewOrientation();

}
