/*
 * Carries the job id and a single newsgroup name, stored under GROUP_NAME in the inherited
 * parameter store so GroupActivity can read it back with getString.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.workengine.activity.ActivityParameters;

import java.util.LinkedList;
import java.util.List;

public class GroupActivityParameters extends ActivityParameters {

	public static final String GROUP_NAME = "groupName";
	
	public GroupActivityParameters(long jobId, String groupName) {
		super(jobId);
		this.set(GroupActivityParameters.GROUP_NAME, groupName);
	}

	@Override
	public List<String> getParameterNames() {
		// A new list is built on each call, so a caller changing one list does not affect later
		// calls.
		LinkedList<String> parameterList = new LinkedList<String>();
		parameterList.add(GROUP_NAME);
		return parameterList;
	}

}
