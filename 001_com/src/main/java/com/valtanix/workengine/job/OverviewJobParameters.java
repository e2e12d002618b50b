package com.valtanix.workengine.job;

import com.valtanix.common.Preconditions;

import java.util.LinkedList;
import java.util.List;

/**
 * Class used to store parameters for newsgroup overviews.
 * 
 */
public class OverviewJobParameters extends JobParameters {
	public static final int MAX_SANE_FETCH_SIZE = 100000;

	public static final String NEWSGROUP_NAME = "newsgroupName";

	public static final String LOWER_BOUND = "upperBound";
	public static final String UPPER_BOUND = "lowerBound";

	/**
	 * Creates a new OverviewJobParameter.
	 * 
	 * @param newsgroupName
	 *            the name of the newsgroup
	 * @param lowerIndex
	 *            the lowest index to fetch
	 * @param upperIndex
	 *            the upper index to fetch
	 */
	public OverviewJobParameters(final String newsgroupName,
			final long lowerIndex, final long upperIndex) {
		// Bounds are stored as decimal strings under the literal keys "lowerBound" and
		// "upperBound".
		setNewsgroupName(newsgroupName);
		super.set("lowerBound", String.format("%d", lowerIndex));
		super.set("upperBound", String.format("%d", upperIndex));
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
		// Only the newsgroup name is listed as required; the bounds are not.
		final LinkedList<String> paramNames = new LinkedList<String>();

		paramNames.add(NEWSGROUP_NAME);

		return paramNames;
	}
}
