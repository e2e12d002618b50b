/*
 * A single callback through which an implementer is handed the active overview job.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.workengine.job.ActiveJob;

public interface OverviewActiveJobListener {

	void setActiveOverviewJob(ActiveJob overviewJob);
}
