package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;
import com.valtanix.nntp.protocol.ResponseCode;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.RetryableActivity;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.nntp.NntpExecutorDeathEvent;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.nntp.NntpExecutor;
import com.valtanix.workengine.worker.nntp.NntpResponseInteractor;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Runs one NNTP command. A status-only response completes it; when data follows, subclasses
 * receive the lines through receiveRawMessage.
 */
public abstract class AbstractNntpActivity extends AbstractActivity implements NntpResponseInteractor, RetryableActivity {
    private static final Logger log = Logger.getLogger(AbstractNntpActivity.class);

    protected static final String TERMINATING_CHAR = ".";
    protected static final String DOT_FOLDED = "..";

    protected Response response;
    private final ActivityParameters activityParameters;

    protected boolean waitingForMoreDataFromConnection;
    protected boolean expectingResponseObjectFromConnection;

    protected AbstractNntpActivity(long id, long jobId, ActivityParameters activityParameters) {
        super(id, jobId);

        response = null;
        this.activityParameters = activityParameters;

        // Both start true. returnExecutor() clears the waiting flag and receiveResponse() clears
        // the expecting flag.
        waitingForMoreDataFromConnection = true;
        expectingResponseObjectFromConnection = true;
    }

    /**
     * Clears the activity if the executor it is working with dies before the activity completes: the activity is completed as RETRY if it is
     * retryable, otherwise as EXCEPTION.
     */
    @EventSubscriber(eventClass = NntpExecutorDeathEvent.class)
    public void onNntpExecutorDeathEvent(NntpExecutorDeathEvent event) {

        Executor executor = getExecutor();

        if (!isComplete()) {
            if (executor != null && executor.equals(event.getNntpExecutor())) {
                /*
                 * This is the same executor that we were given and it has died so we should kill the activity.
                 */
                setExecutor(null);
                complete(isRetryable() ? ActivityCompletionState.RETRY : ActivityCompletionState.EXCEPTION,
                        "Activity received an executor death event while it was in the process of working.");
            }
        }
    }

    @Override
    protected void reset() {
        super.reset();

        waitingForMoreDataFromConnection = true;
        expectingResponseObjectFromConnection = true;
        response = null;
    }

    public abstract NNTPCommand getNntpCommand();

    public void executeWith(Executor executor) {

        // Set before the type check so the EXCEPTION path below still finishes the session on
        // whatever executor was passed.
        setExecutor(executor);

        if (executor instanceof NntpExecutor)
            ((NntpExecutor) executor).executeCommand(getNntpCommand(), this);
        else {
            complete(ActivityCompletionState.EXCEPTION, "Invalid executor!");
        }
    }

    public boolean receiveResponse(Response response) {

        expectingResponseObjectFromConnection = false;

        this.response = response;

        EventMaster.get().publish(EventFactory.buildNntpResponseReceivedEvent(this, response.getMessage()));

        // find out if we're expecting data before we complete the connection as
        // the setting of the flag usually happens in the complete() method (BAD DESIGN).
        // In order to complete the connection we have to make it so that when the
        // Event is being processed by the connection that the flag has not been
        // set yet or else we have a race condition;
        if (!(response.getResponseCode().dataFollows() || response.getResponseCode().dataExpected())) {

            // Results are built before complete() so the completion event and waiting threads can
            // see them.
            buildResultsFromResponse(response);

            // A 503 on a non-retryable activity falls through to the FAILURE branch.
            if (response.getResponseCode().equals(ResponseCode.SERVER_TIMEOUT) && isRetryable()) {
                complete(ActivityCompletionState.RETRY, "503 TimeOut Received");
            }

            else if (response.isSuccess()) {
                complete(ActivityCompletionState.SUCCESS);
            }

            else {
                complete(ActivityCompletionState.FAILURE, response.getMessage());
            }

        }

        // Returns false on every path.
        return false;
    }

    protected void buildResultsFromResponse(Response response) {

        // don't build results unless Activity overrides.
        this.results = null;
    }

    public Response getResponse() {
        return this.response;
    }

    public boolean isExpectingResponseObjectFromConnection() {
        return expectingResponseObjectFromConnection;
    }

    public void receiveRawMessage(String line) {

        // this method needs to be overridden if you need to receive the line by line data message from the server
        // and all NntpResponseInteractors that might receive line by line data MUST override.
        throw new IllegalStateException("receiveRawMessage not Overridden");
    }

    /**
     * Only a line exactly equal to "." counts; callers must handle dot-stuffed lines first.
     */
    protected boolean isDotTerminator(String line) {

        if (TERMINATING_CHAR.equals(line)) {

            log.debug("Found terminating character");
            if (log.isDebugEnabled()) {
                for (Object o : EventMaster.getEventService().getSubscribers(ActivityCompletionEvent.class)) {
                    log.debug(o);
                }
            }
            return true;
        }

        return false;
    }

    protected void returnExecutor() {

        // Cleared before the executor is finished, so the flag is already false when the session
        // ends.
        waitingForMoreDataFromConnection = false;

        super.returnExecutor();
    }

    public ExecutorType getExecutorType() {
        return ExecutorType.Nntp;
    }

    /*
     * Completes the activity as a failure.
     */
    public void kill() {
        complete(ActivityCompletionState.FAILURE);
    }

    public boolean isWaitingForMoreDataFromConnection() {
        return waitingForMoreDataFromConnection;
    }

    /**
     * Whether a copy of this activity can be created by getRetryableActivity() from its parameters.
     */
    public boolean isRetryable() {
        return true;
    }

    /**
     * Returns null when not retryable. Otherwise it builds a new activity of the same type from
     * the same parameters.
     */
    public Activity getRetryableActivity() {

        Activity retryActivity = null;

        if (isRetryable()) {
            retryActivity = MasterActivityProvider.getInstance().getActivity(getType(), activityParameters);
            log.info(String.format("Created activity %s as a copy of %s", retryActivity, this));
        }

        return retryActivity;

    }

    @Override
    protected boolean usesEventBus() {
        // True so that setExecutor() registers onNntpExecutorDeathEvent.
        return true;
    }
}
