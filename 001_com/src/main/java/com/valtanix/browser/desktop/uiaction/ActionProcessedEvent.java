package com.valtanix.browser.desktop.uiaction;

import com.valtanix.browser.desktop.uiaction.base.Action;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

/**
 * This event is raised when a {@link com.valtanix.browser.desktop.uiaction.base.Action}
 * has been processed by an {@link ActionProcessor}.
 */
public class ActionProcessedEvent extends Event {
    private final Action action;

    /**
     * Holds the action that was just executed, so listeners can filter on its class.
     */
    public ActionProcessedEvent(final EventSource eventSource, final Action action) {
        super(eventSource);
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
