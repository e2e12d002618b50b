package com.valtanix.browser.desktop.uiaction;

import com.valtanix.browser.desktop.uiaction.base.Action;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;

/**
 * Extending this class offers an easy way of listening for events of one particular
 * {@link com.valtanix.browser.desktop.uiaction.base.Action} type.
 *
 */
public abstract class ActionFilteringEventListener implements EventListener {
    /**
     * The action to be processed should either be of this type, or
     * a subclass.
     */
    private final Class<? extends Action> supertype;

    public ActionFilteringEventListener(final Class<? extends Action> supertype) {
        this.supertype = supertype;
    }

    @Override
    public void receiveEvent(final Event event) {
        // Every event from the source reaches this listener, so anything that is not an
        // ActionProcessedEvent is dropped here.
        if (!(event instanceof ActionProcessedEvent)) {
            return;
        }

        final ActionProcessedEvent actionProcessedEvent = (ActionProcessedEvent) event;

        // The action's runtime class is checked, so subclasses of supertype also pass. The action
        // must not be null, because its class is read.
        if (supertype.isAssignableFrom(actionProcessedEvent.getAction().getClass())) {
            acceptAction(actionProcessedEvent);
        }
    }

    /**
     * This method should be implemented by all subclasses. It gets called when a filtered 
     * event gets raised (see {@link #receiveEvent(com.valtanix.common.event.Event) 
     * receiveEvent}).
     */
    protected abstract void acceptAction(ActionProcessedEvent actionProcessedEvent);
}
