/*
 * Carries data of any type T produced for an active job, plus an optional modified version of that
 * data; the job is named by id only.
 */
package com.valtanix.workengine.event.events;

public class DataAvailableEvent<T> extends MimoEvent {

    private final long activeJobId;
    private final T availableData;
    private final T modifiedData;

    public DataAvailableEvent(long id, long activeJobId, T availableData) {
        // The short form leaves modifiedData null, so consumers must handle a missing modified
        // value.
        this(id, activeJobId, availableData, null);
    }

    /**
     * availableData and modifiedData may differ in content but always share the type T.
     */
    public DataAvailableEvent(long id, long activeJobId, T availableData, T modifiedData) {
        super(id);
        this.activeJobId = activeJobId;
        this.availableData = availableData;
        this.modifiedData = modifiedData;
    }

    public T getAvailableData() {
        return availableData;
    }

    public T getModifiedData() {
        return modifiedData;
    }

    public long getActiveJobId() {
        return activeJobId;
    }

    @Override
    public String toString() {
        // Prints availableData but not modifiedData.
        return String.format("%s(id = %d, desc = %s, jobId=%d, availableData=%s)",
                getClass().getSimpleName(), getId(), getDescription(), activeJobId, availableData);
    }
}
