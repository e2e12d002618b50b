/*
 * Selects a newsgroup with the NNTP GROUP command and turns a successful reply into a
 * NewsgroupInfo. The first three reply arguments are read as article count, low index and high
 * index. The result is stored for getResult and getGroup, passed to the group handler, and
 * recorded on the client as its current group. The client is released after the parent finish.
 */
package com.valtanix.nntp.command;

import com.valtanix.nntp.model.NewsgroupInfo;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;

import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class GroupCommand extends BaseCommand<NewsgroupInfo> {
	private static final Logger log = Logger.getLogger(GroupCommand.class);
	
	private String groupName;
	
	private NewsgroupInfo newsgroupInfo;
	private GroupHandler groupCallback;
	
	public GroupCommand(String groupName) {
		this.groupName = groupName;
	}

		
	@Override
	public Future<NewsgroupInfo> execute(Client client) {
		NNTPCommand command = new NNTPCommand(CommandCode.GROUP, groupName);
		client.executeCommand(new InstrumentedResponseHandler(client, this) {
			
			@Override
			public void start() {
				if (null == groupCallback) {
					groupCallback = new DefaultGroupCallback();
				}
				
				super.start();
			}

			@Override
			public void finish() {
				super.finish();
				client.release();
			}

			@Override
			public void handleResponse(Response response) {
				super.handleResponse(response);
				if (response.isSuccess()) {					
					NewsgroupInfo newsgroupInfo = new NewsgroupInfo(groupName);
					// The count is parsed as a long and capped at Integer.MAX_VALUE before the int
					// cast. For example, 3000000000 becomes 2147483647 rather than wrapping
					// negative. A non-numeric argument makes parseLong throw
					// NumberFormatException.
					newsgroupInfo.setArticleCountEstimate((int) Math.min(Long.parseLong(response.getArgument(0)), Integer.MAX_VALUE));
					newsgroupInfo.setLowArticleIndex(Long.parseLong(response.getArgument(1)));
					newsgroupInfo.setHighArticleIndex(Long.parseLong(response.getArgument(2)));
					log.debug("received group response : " + newsgroupInfo);
					GroupCommand.this.newsgroupInfo = newsgroupInfo;
					if (groupCallback != null) {						
						groupCallback.handleGroup(newsgroupInfo);
					}
					
					// This runs only on success, so a failed GROUP leaves the client's previous
					// group in place.
					client.setCurrentNewsgroupInfo(newsgroupInfo);
				}
			}
		}, command);

		return future;
	}


	@Override
	protected NewsgroupInfo getResult() {
		return newsgroupInfo;
	}


	public String getGroupName() {
		return groupName;
	}


	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}


	public GroupHandler getGroupCallback() {
		return groupCallback;
	}


	public void setGroupCallback(GroupHandler groupCallback) {
		this.groupCallback = groupCallback;
	}


	public NewsgroupInfo getGroup() {
		return newsgroupInfo;
	}
	
	/**
	 * Used when no handler was set; it only logs the group at debug level.
	 */
	private final class DefaultGroupCallback implements GroupHandler {
		@Override
		public void handleGroup(NewsgroupInfo group) {
			if (log.isDebugEnabled()) {
				log.debug("Got newsgroupInfo: " + group);
			}
		}
		
	}

}
