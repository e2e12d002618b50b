package com.valtanix.browser.desktop.uiaction.base;

import java.util.Collection;

/**
 * Special action that handles aggregating multiple similar actions that take different input values.
 * Inner items of the aggregate data must be of the same type, and subclasses must implement the
 * abstract method: {@link #createAction(Object)}. Also, the aggregate
 * action is the one who needs to be bound to View actions, the inner, non-runnable actions should not
 * be directly bound.
 *
 * @param <T> - inner type of data
 */
public abstract class AggregateAction<T> extends BaseAction {

    private final Collection<T> data;

    public AggregateAction(Collection<T> data) {
        this.data = data;
    }

    public abstract Action createAction(T i);

    /**
     * Loops through, builds and executes chain of events {@link #createAction(Object)} for each piece
     * of data.
     */
    @Override
    public void execute() {

        for(T i : data) {
            createAction(i).execute();
        }
    }
}
