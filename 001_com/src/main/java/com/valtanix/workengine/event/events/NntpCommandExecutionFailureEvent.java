/*
 * Reports that an NNTPCommand failed to execute, carrying the command and the Exception raised;
 * the constructor sets no description.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.nntp.protocol.NNTPCommand;

public class NntpCommandExecutionFailureEvent extends MimoEvent {
    private Exception exception;
    private NNTPCommand command;

    public NntpCommandExecutionFailureEvent(long id, NNTPCommand command, Exception exception) {
        super(id);
        this.command = command;
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public NNTPCommand getCommand() {
        return command;
    }
}
