/*
 * Requests sampling of a newsgroup and removes stored samples; as an EventSource, it notifies
 * listeners of the results.
 */
package com.valtanix.browser.newsgroup.trend;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.event.EventSource;

public interface SampledDataService extends EventSource
{
	void sampleNewsgroup(Newsgroup newsgroup);
	void clear();
	void delete(String newsgroupName);
}
