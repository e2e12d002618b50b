/*
 * Sends the password from the given credentials with AUTHINFO PASS. The command's future resolves
 * to whether the server accepted it. The response handler only sets a flag on a successful reply,
 * and getResult reports that flag when the future runs.
 */
package com.valtanix.nntp.command;

import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;

import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class AuthInfoPassCommand extends BaseCommand<Boolean> {
	private static final Logger log = Logger.getLogger(AuthInfoPassCommand.class);
	
	private final UserCredentials credentials;
	/**
	 * Package-private flag written by the response handler and read by getResult. It starts false,
	 * so any non-success reply yields false.
	 */
	boolean passwordMatched = false;
	
	public AuthInfoPassCommand(UserCredentials credentials) {
		this.credentials = credentials;
	}
	
	@Override
	public Future<Boolean> execute(Client client) {
		client.executeCommand(new InstrumentedResponseHandler(client, this) {
			@Override
			public void handleResponse(Response response) {
				if (response.isSuccess()) {
					log.debug("Password is valid");
					passwordMatched = true;
				} else {
					log.debug("Password is invalid");
				}
			}
		}, new NNTPCommand(CommandCode.AUTHINFO_PASS, credentials.getPassword()));

		return future;
	}


	@Override
	protected Boolean getResult() {
		return passwordMatched;
	}
	
}
