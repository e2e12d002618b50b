package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.desktop.content.ContentDisplayModel;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.OverviewRange;
import com.valtanix.workengine.job.ActiveJob;

/**
 * The basic interface implemented by provider classes capable of fetching
 * newsgroup content.
 */
public interface NewsgroupProvider {
	/**
	 * Returns the newsgroup managed by this provider instance.
	 */
	public Newsgroup getNewsgroup();

	/**
	 * Adds a listener that will be notified when new overview information is
	 * available.
	 *
	 * @param model model to add as a listener
	 * @return true if model added as a listener.
	 */
	public boolean addOverviewActiveJobListener(ContentDisplayModel model);

	/**
	 * Removes a listener that will be notified when new overview information is
	 * available.
	 *
	 * @param model model to remove as a listener
	 * @return true if model removed as a listener.
	 */
	public boolean removeOverviewActiveJobListener(ContentDisplayModel model);

	/**
	 * Returns an active job for any updated to newsgroup overview information.
	 */
	public ActiveJob populateLatestContent();
	
	/**
	 * Returns an active job for the specified range.
	 */
	public ActiveJob populateContent(OverviewRange range);
}
