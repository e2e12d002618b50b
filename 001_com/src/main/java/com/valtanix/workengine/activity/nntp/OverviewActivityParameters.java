/*
 * Carries the job id, newsgroup name and inclusive article bounds for OverviewActivity. They are
 * kept in final fields read through getters, not in the inherited name-keyed store, and
 * getParameterNames returns null.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.workengine.activity.ActivityParameters;

import java.util.List;

public class OverviewActivityParameters extends ActivityParameters {
	private final String newsgroup;
	private final long lowerBound;
	private final long upperBound;
	
	public OverviewActivityParameters(long jobId, String newsgroup, long lowerBound, long upperBound) {
		super(jobId);
		this.newsgroup = newsgroup;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	@Override
	public List<String> getParameterNames() {
		return null;
	}

	public String getNewsgroup() {
		return newsgroup;
	}

	public long getLowerBound() {
		return lowerBound;
	}

	public long getUpperBound() {
		return upperBound;
	}
}
