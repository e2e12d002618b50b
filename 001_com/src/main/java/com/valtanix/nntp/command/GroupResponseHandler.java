/*
 * Parses each line of a group-list reply into a NewsgroupInfo. It hands each one to a GroupHandler
 * or appends it to a caller's list, depending on which public constructor was used.
 */
package com.valtanix.nntp.command;

import com.valtanix.nntp.model.NewsgroupInfo;
import com.valtanix.nntp.protocol.Client;

import java.util.List;

import org.apache.log4j.Logger;

public class GroupResponseHandler extends InstrumentedResponseHandler {
	private static final Logger log = Logger.getLogger(GroupResponseHandler.class);

	private final List<NewsgroupInfo> newsgroupInfos;
	private final GroupHandler groupHandler;
	
	public GroupResponseHandler(Client client, BaseCommand<?> command, List<NewsgroupInfo> newsgroupInfos) {
		this(client, command, newsgroupInfos, null);
	}
	
	public GroupResponseHandler(Client client, BaseCommand<?> command, GroupHandler groupHandler) {
		this(client, command, null, groupHandler);
	}
	
	private GroupResponseHandler(Client client, BaseCommand<?> command, List<NewsgroupInfo> newsgroupInfos, GroupHandler groupHandler) {
		super(client, command);
		this.newsgroupInfos = newsgroupInfos;
		this.groupHandler = groupHandler;
	}

	@Override
	public void handleProtocolLine(String line) {
		// Expects at least three space-separated fields: name, high index and low index. Fewer
		// fields throw ArrayIndexOutOfBoundsException, and non-numeric ones throw
		// NumberFormatException.
		String[] parts = line.split(" ");
		NewsgroupInfo newsgroupInfo = new NewsgroupInfo(parts[0]);
		newsgroupInfo.setLowArticleIndex(Long.parseLong(parts[2])); // order is reversed.
		newsgroupInfo.setHighArticleIndex(Long.parseLong(parts[1]));
		// The estimate is high minus low plus one; for example, low 100 and high 150 give 51. High
		// 0 with low 1 gives 0.
		newsgroupInfo.setArticleCountEstimate(newsgroupInfo.getHighArticleIndex() - newsgroupInfo.getLowArticleIndex() + 1);

		if (null != groupHandler) {
			groupHandler.handleGroup(newsgroupInfo);
		} else {
			newsgroupInfos.add(newsgroupInfo);
		}
		if (log.isDebugEnabled()) {
			log.debug(line);
		}
	}

	public List<NewsgroupInfo> getNewsgroupInfos() {
		return newsgroupInfos;
	}

}
