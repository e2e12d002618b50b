package com.valtanix.browser.desktop.uiaction;

import com.valtanix.browser.desktop.uiaction.base.Action;
import com.valtanix.common.event.EventSource;

/**
 * Simple abstraction for an action processor. This is more or less a command pattern.
 */
public interface ActionProcessor extends EventSource {

    /**
     * Main method for processing an {@link com.valtanix.browser.desktop.uiaction.base.Action}.
     */
    public void processAction(final Action action);

}
