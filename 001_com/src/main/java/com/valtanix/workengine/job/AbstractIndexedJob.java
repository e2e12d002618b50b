package com.valtanix.workengine.job;

import org.apache.log4j.Logger;

/**
 * For use with priority. The job keeps a fixed base priority and tracks its position by index; the effective
 * priority is determined with the base + index formula. Setting the priority directly is ignored.
 */
public abstract class AbstractIndexedJob extends AbstractJob implements IndexedJob {

	private static final Logger log = Logger.getLogger(AbstractIndexedJob.class);
	/**
	 * Effective priority is 1024 + index: an unset index of -1 gives 1023, and index 5 gives 1029.
	 */
	private int index = -1;

	protected AbstractIndexedJob(long id) {
		super(id);
		// Goes through super because this class's own setPriority ignores every call.
		super.setPriority(1024);
	}

	@Override
	public void setPriority(final int priority) {
		log.warn("Attempting to set priority on an Indexed job; ignoring");
	}

	@Override
	public void setIndex(final int index) {
		this.index = index;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public int getPriority() {
		return super.getPriority() + index;
	}
}
