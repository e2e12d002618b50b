package com.valtanix.workengine.dao;

import com.valtanix.workengine.job.CompletedJob;

import java.util.Collection;

/**
 * Storage for finished jobs and their string results map.
 */
public interface CompletedJobDAO {

	/**
	 * Inserts a CompletedJob into the datastore
	 * 
	 * @param completedJob
	 *            CompletedJob object of the type, parameters, state, completion date and results
	 */
	public void insert(CompletedJob completedJob);

	/**
	 * Deletes a CompletedJob from persistent storage
	 * 
	 * @param completedJob
	 *            CompletedJob object which contains the job id which is being deleted
	 */
	public void delete(CompletedJob completedJob);

	/**
	 * Find all CompletedJob objects
	 * 
	 * @return a collection of all completed jobs
	 */
	public Collection<CompletedJob> findAll();
}
