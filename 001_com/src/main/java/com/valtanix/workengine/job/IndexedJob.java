package com.valtanix.workengine.job;

/**
 * An IndexedJob is a special type of job that can group with other 'IndexedJob's.
 * 
 */
public interface IndexedJob {

	/**
	 * Index of this job within a group of IndexedJobs.
	 */
	void setIndex(int index);

	int getIndex();

	long getId();

}
