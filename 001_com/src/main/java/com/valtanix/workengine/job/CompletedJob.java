package com.valtanix.workengine.job;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The CompletedJob represents a single Job that has been completed
 * 
 * @see JobService
 * @see ActiveJob
 * 
 */
public class CompletedJob implements Comparable<CompletedJob> {
	/**
	 * All log statements for this class go through this
	 */
	@SuppressWarnings("unused")
	private static final Logger log = Logger.getLogger(CompletedJob.class);

	/**
	 * The database ID of this job configuration
	 */
	private long id;

	/**
	 * The JobType that this Job will be completing
	 */
	private JobType jobType;

	/**
	 * The parameters used to describe the Job
	 */

	private JobParameters jobParameters;

	/**
	 * The state of the job
	 */
	private JobState jobState;

	/**
	 * The completion date of the job
	 */
	private Date completionDate;

	/**
	 * Results map of the job
	 */
	private Map<String, String> resultsMap;

	/**
	 * Construct a CompletedJob from an ActiveJob; *automatically* sets completionDate to NOW
	 * 
	 * @param activeJob
	 *            the ActiveJob to be used to build this CompletedJob
	 */
	public CompletedJob(ActiveJob activeJob) {
		// set completed jobId to unique
		this.id = -1;

		this.jobType = activeJob.getType();
		this.jobParameters = activeJob.getJobParameters();
		this.jobState = activeJob.getState();
		// The completion time is the moment this object is built, not a value taken from the
		// active job.
		this.completionDate = new Date();
		// use completed results map
		this.resultsMap = activeJob.getCompletedResultsMap();
	}

	/**
	 * For a job whose id is already known; the results map starts empty.
	 */
	public CompletedJob(long id, JobType jobType, JobParameters jobParameters, JobState jobState, Date completionDate) {
		super();
		this.id = id;
		this.jobType = jobType;
		this.jobParameters = jobParameters;
		this.jobState = jobState;
		this.completionDate = completionDate;
		this.resultsMap = new HashMap<String, String>();
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return this.id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		// -1 marks an id not yet assigned; only the first call may replace it, and later calls
		// throw.
		if (this.id == -1) {
			this.id = id;
		} else {
			throw new IllegalStateException("Cannot call setId() twice");
		}
	}

	/**
	 * @return the jobType
	 */
	public JobType getJobType() {
		return this.jobType;
	}

	/**
	 * @return the jobParameters
	 */
	public JobParameters getJobParameters() {
		return this.jobParameters;
	}

	/**
	 * @return the jobState
	 */
	public JobState getJobState() {
		return this.jobState;
	}

	/**
	 * @return the completionDate
	 */
	public Date getCompletionDate() {
		return this.completionDate;
	}

	/**
	 * @return the resultsMap
	 */
	public Map<String, String> getResultsMap() {
		return this.resultsMap;
	}

	/**
	 * Returns 1 if this.id < otherJob.id, -1 if this.id > otherJob.id and 0 if they are the same (descending order)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(CompletedJob otherJob) {
		// Sorting is descending by id: comparing 5 with 9 gives 1, so 9 comes first. Explicit
		// comparisons avoid overflow from subtracting longs.
		return (this.id == otherJob.id) ? 0 : ((this.id > otherJob.id) ? -1 : 1);
	}
}
