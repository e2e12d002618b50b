/*
 * Carries the job id and the lastUpdated value for NEWGROUPS. The value is stored under
 * LAST_UPDATED in the inherited parameter store, and NewgroupsActivity reads it back with
 * getString.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.workengine.activity.ActivityParameters;

import java.util.LinkedList;
import java.util.List;

public class NewgroupsActivityParameters extends ActivityParameters {

	public static final String LAST_UPDATED = "lastUpdated";
	
	public NewgroupsActivityParameters(long jobId, String lastUpdated) {
		super(jobId);
		this.set(NewgroupsActivityParameters.LAST_UPDATED, lastUpdated);
	}

	@Override
	public List<String> getParameterNames() {
		LinkedList<String> parameterList = new LinkedList<String>();
		parameterList.add(LAST_UPDATED);
		return parameterList;
	}

}
