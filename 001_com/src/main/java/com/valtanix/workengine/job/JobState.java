package com.valtanix.workengine.job;

/**
 * Represents the state of a job within the system
 */
public enum JobState {
    /**
     * When a job is first built it is in this state
     */
    BUILT(false,false,false),
    /**
     * Jobs actively being processed within the system
     */
    ACTIVE(false,false,true),
    /**
     * When a job is removed before its completion, its status would be STOPPED
     */
    STOPPED(true,false,true),
    /**
     * A job in the process of being paused.
     */
    PAUSED(false,false,true),
    /**
     * If a job according to its business specifications failed, this is the
     * completed state it should have
     */
    COMPLETE_FAILURE(true,false,true),
    /**
     * On successful completion of a job, it has this state
     */
    COMPLETE_SUCCESS(true,true,true);

    private final boolean success;
    private final boolean started;
    private final boolean complete;

    /**
     * Argument order is (complete, success, started), not field order. So STOPPED is complete,
     * started and not successful. Only BUILT is unstarted, and only COMPLETE_SUCCESS is
     * successful.
     */
    private JobState(boolean complete, boolean success, boolean started) {
        this.complete = complete;
        this.success = success;
        this.started = started;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isStarted() {
        return started;
    }
    
}
