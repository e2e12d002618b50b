/*
 * Logs in with AUTHINFO USER followed by AUTHINFO PASS on one NNTP executor. It completes as
 * SUCCESS on the accepted response or FAILURE on any failure response. It is not retryable, so an
 * executor death completes it as EXCEPTION and no copy is built.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;
import com.valtanix.nntp.protocol.ResponseCode;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.nntp.NntpExecutor;

public class AuthenticationActivity extends AbstractNntpActivity {

    private final boolean pipelined;
    private final String password;
    private final String username;

    public AuthenticationActivity(long id, ActivityParameters parameters, boolean pipelined) {
        super(id, parameters.getJobId(), parameters);

        // The parameters must be AuthenticationActivityParameters, or the cast throws
        // ClassCastException.
        username = ((AuthenticationActivityParameters) parameters).getString(AuthenticationActivityParameters.USERNAME);
        password = ((AuthenticationActivityParameters) parameters).getString(AuthenticationActivityParameters.PASSWORD);
        this.pipelined = pipelined;
    }

    @Override
    public NNTPCommand getNntpCommand() {
        // Returns null because executeWith is overridden and builds both commands itself.
        return null;
    }

    @Override
    public void executeWith(Executor executor) {

        NNTPCommand userCommand;
        NNTPCommand passwordCommand;

        setExecutor(executor);

        userCommand = new NNTPCommand(CommandCode.AUTHINFO_USER, username);
        ((NntpExecutor) executor).executeCommand(userCommand, this);

        // Queued right after USER and passed without a response handler.
        passwordCommand = new NNTPCommand(CommandCode.AUTHINFO_PASS, password);
        ((NntpExecutor) executor).executeCommand(passwordCommand);
    }

    @Override
    public boolean receiveResponse(Response r) {

        // Replies that are neither failures nor the accepted code, such as the password prompt
        // after USER, leave the activity open.
        if (r.isFailure() || r.getResponseCode() == ResponseCode.AUTHENTICATION_ACCEPTED) {
            complete(r.isSuccess() ? ActivityCompletionState.SUCCESS : ActivityCompletionState.FAILURE);
        }

        return false;
    }

    public ActivityType getType() {
        return ActivityType.AUTHENTICATION;
    }

    @Override
    public ExecutorType getExecutorType() {
        return pipelined ? ExecutorType.NntpPipelined : ExecutorType.Nntp;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
