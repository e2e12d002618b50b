package com.valtanix.workengine.job;

import com.valtanix.common.Preconditions;

import java.util.LinkedList;
import java.util.List;

/**
 * Parameters for OverviewSampleJob: a newsgroup name and a sample count, both listed as required.
 * The count is stored as a decimal string under SAMPLE_COUNT.
 */
public class OverviewSampleJobParameters extends JobParameters {
	public static final String NEWSGROUP_NAME = "newsgroupName";
	public static final String SAMPLE_COUNT = "sampleCount";

	public OverviewSampleJobParameters(final String newsgroupName,
			final long sampleCount) {
		setNewsgroupName(newsgroupName);
		super.set(SAMPLE_COUNT, String.format("%d", sampleCount));
	}

	/**
	 * Gets the newsgroup.
	 * 
	 * @return the newsgroup
	 */
	public String getGroup() {
		return super.getString(NEWSGROUP_NAME);
	}

	/**
	 * Sets the newsgroup name.
	 * 
	 * @param newsgroupName
	 *            the newsgroupName to set
	 */
	public void setNewsgroupName(final String newsgroupName) {
		// The name is checked with Preconditions.notEmpty before it is stored.
		Preconditions.notEmpty(newsgroupName, NEWSGROUP_NAME);
		super.set(NEWSGROUP_NAME, newsgroupName);
	}

	/**
	 * Gets all of the required parameter names.
	 * 
	 * @return a non-null, possibly empty list of required parameter names
	 */
	@Override
	public List<String> getParameterNames() {
		final LinkedList<String> paramNames = new LinkedList<String>();

		paramNames.add(NEWSGROUP_NAME);
		paramNames.add(SAMPLE_COUNT);

		return paramNames;
	}
}
