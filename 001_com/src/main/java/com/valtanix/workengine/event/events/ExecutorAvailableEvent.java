/*
 * Announces that an Executor is available, carrying the executor object itself.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.worker.Executor;

public class ExecutorAvailableEvent extends MimoEvent {

    private final Executor executor;

    public ExecutorAvailableEvent(long id, Executor executor) {
        super(id);
        this.executor = executor;
    }

    public Executor getExecutor() {
        return executor;
    }

    @Override
    public String toString() {
        // Description is null here unless setDescription was called, since the constructor passes
        // none up.
        return String.format("ExecutorAvailableEvent(id = %d, desc = %s, executor=%s)",
                getId(), getDescription(), executor);
    }
}
