package com.valtanix.workengine.activity;

import com.valtanix.workengine.job.JobParameters;

/**
 * Abstract class for passing parameter information into an {@link Activity} object
 */
public abstract class ActivityParameters extends JobParameters {
	public final long jobId;
 
	/**
	 * Every parameter set carries the job its activity belongs to.
	 */
	public ActivityParameters(long jobId){
		this.jobId = jobId;
	}
	
	public long getJobId() {
		return jobId;
	}
}
