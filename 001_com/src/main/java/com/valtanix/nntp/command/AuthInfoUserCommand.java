/*
 * Sends the username from the given credentials with AUTHINFO USER. The command's future resolves
 * to whether the server accepted it. The response handler only raises a flag on success, and
 * getResult reports that flag once the future runs. The password goes in the separate
 * AuthInfoPassCommand.
 */
package com.valtanix.nntp.command;

import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;

import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class AuthInfoUserCommand extends BaseCommand<Boolean> {
	private static final Logger log = Logger.getLogger(AuthInfoUserCommand.class);
	
	private final UserCredentials credentials;
	/**
	 * Package-private flag written by the response handler and read by getResult. It stays false
	 * unless the reply is a success.
	 */
	boolean usernameIdentified = false;
	
	public AuthInfoUserCommand(UserCredentials credentials) {
		this.credentials = credentials;
	}
	
	@Override
	public Future<Boolean> execute(Client client) {
		log.debug("Authenticating with username: " + credentials.getUsername());
		client.executeCommand(new InstrumentedResponseHandler(client, this) {
			@Override
			public void handleResponse(Response response) {
				if (response.isSuccess()) {
					log.debug("Username is valid");
					usernameIdentified = true;
				} else {
					log.debug("Username is invalid");
				}
			}
		}, new NNTPCommand(CommandCode.AUTHINFO_USER, credentials.getUsername()));

		return future;
	}


	@Override
	protected Boolean getResult() {
		return usernameIdentified;
	}
	
}
