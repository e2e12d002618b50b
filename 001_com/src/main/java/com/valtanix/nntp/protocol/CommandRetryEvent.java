/*
 * Carries a command that failed on a client together with its response handler, so that both can
 * be retried; it is a shutdown event whose source is the client.
 */
package com.valtanix.nntp.protocol;

public class CommandRetryEvent extends ClientShutdownEvent {
    private final ResponseHandler responseHandler;
    private final NNTPCommand failedCommand;

    public CommandRetryEvent(Client client, ResponseHandler responseHandler, NNTPCommand failedCommand) {
        super(client);
        this.responseHandler = responseHandler;
        this.failedCommand = failedCommand;
    }
    
    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }
    
    public NNTPCommand getFailedCommand() {
        return failedCommand;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((failedCommand == null) ? 0 : failedCommand.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        CommandRetryEvent other = (CommandRetryEvent) obj;
        if (failedCommand == null) {
            if (other.failedCommand != null)
                return false;
        } else if (!failedCommand.equals(other.failedCommand))
            return false;
        return true;
    }
    
    
}
