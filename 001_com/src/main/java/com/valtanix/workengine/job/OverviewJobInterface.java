package com.valtanix.workengine.job;

/**
 * An interface specifying an {@link ActiveJob} that is responsible for fetching
 * overviews for a given newsgroup.
 * 
 */
public interface OverviewJobInterface extends ActiveJob {
	/**
	 * Gets the upper bound for this job.
	 * 
	 * @return the upperBound as a <code>long</code>
	 */
	long getUpperBound();

	/**
	 * Gets the lower bound for this job.
	 * 
	 * @return the lowerBound as a <code>long</code>
	 */
	long getLowerBound();

}
