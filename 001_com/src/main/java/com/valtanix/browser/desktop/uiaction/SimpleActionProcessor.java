/*
 * Executes actions and then publishes an ActionProcessedEvent for each one to the listeners held
 * in one SimpleEventSupport. Both processAction variants wrap the same two steps in a Runnable, so
 * listeners hear of an action only after its execute has returned. The one-argument form always
 * queues that work on the GUI thread; the two-argument form may run it on the caller's thread.
 */
package com.valtanix.browser.desktop.uiaction;

import com.valtanix.browser.desktop.uiaction.base.Action;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;

import org.apache.log4j.Logger;

/**
 * Runs each action (later on the GUI thread, or at once on the caller's thread when isLater is
 * false) and then notifies the registered listeners.
 */
public class SimpleActionProcessor implements ActionProcessor {
    private static final Logger log = Logger.getLogger(SimpleActionProcessor.class);

    /**
     * Holds the listener registrations; registerListener, unregisterListener and raiseEvent all
     * delegate to it.
     */
    private final EventSupport eventSupport = new SimpleEventSupport();

    @Override
    public void processAction(final Action action) {
        // FIXME: No exception handling
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            @Override
            public void run() {
                action.execute();
                // If execute throws, this line is not reached and no event is raised for the
                // action.
                eventSupport.raiseEvent(new ActionProcessedEvent(SimpleActionProcessor.this, action));
            }
        });
    }

  public void processAction(final Action action, boolean isLater) {
        // FIXME: No exception handling
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                action.execute();
                eventSupport.raiseEvent(new ActionProcessedEvent(SimpleActionProcessor.this, action));
            }
        };
        if (isLater) {
            ThreadUtils.invokeLaterOnGuiThread(log, task);
        } else {
            // Runs synchronously, so when processAction returns the action has executed and the
            // listeners have been notified.
            task.run();
        }
  }

  @Override
    public void registerListener(final EventListener listener) {
        // Passes this processor as the source the registration belongs to.
        eventSupport.registerListener(listener, this);
    }

    @Override
    public void unregisterListener(final EventListener listener) {
        eventSupport.unregisterListener(listener, this);
    }

    @Override
    public void raiseEvent(final Event event) {
        eventSupport.raiseEvent(event);
    }
}
