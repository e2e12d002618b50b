/*
 * Carries only the job id. LIST OVERVIEW.FMT takes no arguments, so the parameter name list is
 * empty.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.workengine.activity.ActivityParameters;

import java.util.Collections;
import java.util.List;

public class ListOverviewFormatActivityParameters extends ActivityParameters {

	public ListOverviewFormatActivityParameters(long jobId) {
		super(jobId);
	}

	@Override
	public List<String> getParameterNames() {
		return Collections.emptyList();
	}

}
