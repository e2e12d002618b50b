/*
 * Fetches an article's headers with the NNTP HEAD command and collects them into a map from header
 * name to value. The map is created only when the reply succeeds, so after a failed reply the
 * future yields null.
 */
package com.valtanix.nntp.command;

import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

public class HeadCommand extends BaseCommand<Map<String, String>> {
	
	private static final Pattern HEADER_DELIM_PATTERN = Pattern.compile(": ");
	
	private final String messageId;
	private Map<String,String> headers;
	
	public HeadCommand(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public Future<Map<String, String>> execute(Client client) {
		NNTPCommand command = new NNTPCommand(CommandCode.HEAD, messageId);
		client.executeCommand(new InstrumentedResponseHandler(client, this) {
			@Override
			public void handleResponse(Response response) {
				super.handleResponse(response);
				if (response.isSuccess()) {
					// A new map is made per successful reply; handleProtocolLine writes into it.
					headers = new HashMap<String,String>();
				}
			}
			
			@Override
			public void handleProtocolLine(String line) {
				// Splits on the first colon-space. "X: " maps to an empty value, later delimiters
				// stay in the value, and a repeated name keeps its last value.
				String[] parts = HEADER_DELIM_PATTERN.split(line, 2);
				switch (parts.length) {
				// A line without a colon-space becomes a key with an empty value; for example,
				// "X:" is stored under "X:" itself.
				case 1:
					headers.put(parts[0], "");
					break;
				case 2:
					headers.put(parts[0], parts[1]);
					break;
				default:
					break;
				}
			}
		}, command);
		return future;
	}

	@Override
	protected Map<String, String> getResult() {
		return headers;
	}
	
}
