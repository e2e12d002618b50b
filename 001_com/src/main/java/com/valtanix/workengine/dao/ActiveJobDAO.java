package com.valtanix.workengine.dao;

import com.valtanix.workengine.job.ActiveJob;

import java.util.Collection;

/**
 * Persists queued jobs so the queue can be rebuilt. The findAll order follows the index values
 * written by insert and updateIndex.
 */
public interface ActiveJobDAO {

	/**
	 * Inserts a ActiveJob into the datastore
	 * 
	 * @param job
	 *            ActiveJob object of the id, type, parameters, and isPaused flag
	 */
	public void insert(ActiveJob job);

	/**
	 * Update paused flag for an active job
	 * 
	 * @param id
	 *            Id of the ActiveJob
	 * @param paused
	 *            flag identifying pause status for ActiveJob
	 */
	public void updatePaused(long id, boolean paused);

	/**
	 * Update an ActiveJob's index, effectively reordering the active jobs
	 * 
	 * @param id
	 *            Id of the ActiveJob
	 * @param index
	 *            new order index for ActiveJob
	 */
	public void updateIndex(long id, int index);

	/**
	 * Deletes an ActiveJob from persistent storage
	 * 
	 * @param job
	 *            ActiveJob object which contains the job id which is being deleted
	 */
	public void delete(ActiveJob job);

	/**
	 * Clears or deletes all ActiveJobs from persistent storage
	 */
	public void clear();

	/**
	 * Find all ActiveJob objects in order of the index column value
	 * 
	 * @return a collection of all active jobs
	 */
	public Collection<ActiveJob> findAll();
}
