/*
 * Requests the server's group list with LIST_GROUPS and streams each parsed group to the required
 * handler through GroupResponseHandler. The future's result is always null.
 */
package com.valtanix.nntp.command;

import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;

import java.util.concurrent.Future;

public class GroupListCommand extends BaseCommand<Void> {
	
	private final GroupHandler groupCallback;
	
	public GroupListCommand(GroupHandler groupCallback) {
		// A null handler is rejected here because GroupResponseHandler would then have neither a
		// handler nor a list to receive groups.
		if (null == groupCallback) {
			throw new NullPointerException("groupCallback can not be null");
		}
		this.groupCallback = groupCallback;
	}

	@Override
	public Future<Void> execute(Client client) {
		NNTPCommand command = new NNTPCommand(CommandCode.LIST_GROUPS);
		client.executeCommand(new GroupResponseHandler(client, this, groupCallback), command);
		return future;
	}

	@Override
	protected Void getResult() {
		return null;
	}
}
