package com.valtanix.workengine.job;

import com.valtanix.common.Preconditions;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds exactly one parameter, the newsgroup name, stored under NEWSGROUP_NAME.
 */
public class GetNewestOverviewJobParameters extends JobParameters {

	/**
	 * The newsgroup name
	 */
	public static final String NEWSGROUP_NAME = "newsgroupName";

	/**
	 * Construct the NewestOverviewJob parameters with the given newsgroup name
	 * 
	 * @param newsgroupName
	 *            the name of the newsgroup
	 */
	public GetNewestOverviewJobParameters(String newsgroupName) {
		this.setNewsgroupName(newsgroupName);
	}

	/**
	 * @return the Newsgroup Name for the group
	 */
	public String getGroup() {
		return super.getString(NEWSGROUP_NAME);
	}

	/**
	 * @param newsgroupName
	 *            the group name to set
	 */
	public void setNewsgroupName(String newsgroupName) {
		// The constructor goes through this setter, so the same Preconditions check runs for both
		// paths.
		Preconditions.notEmpty(newsgroupName, "newsgroupName");
		super.set(NEWSGROUP_NAME, newsgroupName);
	}

	/**
	 * @see com.valtanix.workengine.job.JobParameters#getParameterNames()
	 */
	@Override
	public List<String> getParameterNames() {
		// A new list is built on every call.
		List<String> parameterNames = new LinkedList<String>();
		parameterNames.add(NEWSGROUP_NAME);
		return parameterNames;
	}
}
