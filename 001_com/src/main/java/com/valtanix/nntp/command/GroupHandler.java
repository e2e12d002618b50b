package com.valtanix.nntp.command;

import com.valtanix.nntp.model.NewsgroupInfo;

/**
 * Receives each NewsgroupInfo produced from a GROUP reply or a group-list line.
 */
public interface GroupHandler {

	void handleGroup(NewsgroupInfo newsgroupInfo);

}
