/*
 * Reports an exception raised while handling a job, pairing the Exception with a job id and a
 * description; the job id is stored directly, not read from an object.
 */
package com.valtanix.workengine.event.events;

public class InternalJobExceptionEvent extends MimoEvent {

    private final Exception exception;
    private final long jobId;


    public InternalJobExceptionEvent(long id, long jobId, String description, Exception exception) {
        super(id, description);
        this.jobId = jobId;
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public long getJobId() {
        return jobId;
    }

    @Override
    public String toString() {
        // Builds the text piece by piece, printing the exception through its toString and the
        // description through getDescription, either of which may print as null.
        StringBuilder builder = new StringBuilder();
        builder.append("InternalJobExceptionEvent");
        builder.append("{exception=").append(exception);
        builder.append(", jobId=").append(jobId);
        builder.append(", description=").append(getDescription());
        builder.append('}');
        return builder.toString();
    }
}
