/*
 * Holds the shared state of a unit of work that runs on an Executor: the id and jobId (both -1
 * until set), a success flag, the results and a one-shot completion signal. A subclass calls
 * setExecutor when it starts and later calls one of the complete(state, ...) methods. That call
 * records success, hands back the executor, publishes the state's event and releases the threads
 * waiting in waitForCompletion. Equality and hashing use only id and jobId.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.worker.Executor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;

public abstract class AbstractActivity implements Activity {
    private static final Logger log = Logger.getLogger(AbstractActivity.class);

    private long id;
    private long jobId;
    private boolean success;

    private Executor executor;
    protected Results results;

    private final CountDownLatch activityCompleteLatch = new CountDownLatch(1);
    private boolean complete;

    private ReentrantLock completionLock;

    protected AbstractActivity() {

        this.success = false;
        this.id = -1;
        this.jobId = -1;
        this.complete = false;

        this.completionLock = new ReentrantLock();
    }

    protected AbstractActivity(long activityId, long jobId) {
        this();

        this.id = activityId;
        this.jobId = jobId;
    }

    protected void reset() {
        this.success = false;
        this.complete = false;
        this.executor = null;
        this.results = null;
    }

    public long getId() {
        return this.id;
    }

    public long getJobId() {
        return this.jobId;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Blocks until completion; if interrupted, it logs and returns the current complete flag,
     * which can still be false.
     */
    public boolean waitForCompletion() {

        try {
            activityCompleteLatch.await();
        } catch (InterruptedException e) {
            log.warn("waiting for activity response received an interrupt.", e);
        }

        return complete;
    }

    protected void complete(ActivityCompletionState completionState) {
        complete(completionState, null);
    }

    protected void complete(ActivityCompletionState completionState, String message) {

        // A caller that cannot take the lock returns at once, and the complete flag turns later
        // calls into no-ops, so these steps run at most once. The latch is counted down last, so
        // waiters see the final success value.
        if (completionLock.tryLock()) {
            if (!complete) {
                complete = true;

                success = completionState.getSuccess();

                returnExecutor();

                EventMaster.get().publish(completionState.getActivityCompletionEvent(this, message));

                activityCompleteLatch.countDown();
            }
        }
    }

    protected void complete() {
        throw new IllegalStateException("complete() not used any more!");
    }

    public Results getResults() {
        return this.results;
    }

    @Override
    public boolean equals(Object activity) {

        if (this == activity)
            return true;

        if (!(activity instanceof AbstractActivity))
            return false;

        AbstractActivity aa = (AbstractActivity) activity;

        if (this.id != aa.id)
            return false;

        if (this.jobId != aa.jobId)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;

        // Folds each long into an int as Long.hashCode does, which keeps it consistent with
        // equals; for example, id=1 and jobId=2 give 1, then 31*1+2 = 33.
        result = (int) (this.id ^ (this.id >>> 32));
        result = 31 * result + (int) (this.jobId ^ (this.jobId >>> 32));

        return result;
    }

    /**
     * Ends the executor's session and drops the reference; a second call finds null and does
     * nothing.
     */
    protected void returnExecutor() {

        if (executor != null)
            executor.finishSession();

        executor = null;
    }

    protected Executor getExecutor() {
        return this.executor;
    }

    protected void setExecutor(Executor executor) {

        this.executor = executor;

        // When a subclass opts in, this registers the object's @EventSubscriber methods with the
        // EventBus on every assignment, including null.
        if (usesEventBus()) {
            AnnotationProcessor.process(this);
        }
    }

    protected boolean usesEventBus() {
        return false;
    }

}
