/*
 * Event tied to a job id that carries a list of newly added newsgroups.
 */
package com.valtanix.workengine.event.events.nntp;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.workengine.event.events.MimoEvent;

import java.util.List;

public class NewsgroupListUpdatedEvent extends MimoEvent {

	private final List<Newsgroup> addedGroups;

	public NewsgroupListUpdatedEvent(final long jobId, final List<Newsgroup> addedGroups)
	{
		super(jobId);
		// The list is kept as passed, not copied, so later changes by the caller show through
		// getAddedGroups.
		this.addedGroups = addedGroups;
	}



	public List<Newsgroup> getAddedGroups() {
		return addedGroups;
	}
}
