package com.valtanix.workengine.job;

import java.util.LinkedList;
import java.util.List;

/**
 * Stores the group name as given, under GROUP_NAME.
 */
public class GroupParameters extends JobParameters {

	public static final String GROUP_NAME = "groupName";

	/**
	 * Construct the parameters with the given group name
	 * 
	 * @param groupName
	 *            for this newsgroup
	 */
	public GroupParameters(String groupName) {
		super.set(GROUP_NAME, groupName);
	}

	/**
	 * @see com.valtanix.workengine.job.JobParameters#getParameterNames()
	 */
	@Override
	public List<String> getParameterNames() {
		List<String> parameters = new LinkedList<String>();
		parameters.add(GROUP_NAME);
		return parameters;
	}
}
