package com.valtanix.browser.task;

/**
 * An abstract class of a task which deals with UseNet content.
 */
public abstract class UsenetTask extends BaseTask {

	/**
	 * Returns a name of a newsgroup a task is working on or <code>null</code> if this task doesn't work with any newsgroup.
	 *
	 * @return a name of a newsgroup a task is working on or <code>null</code> if this task doesn't work with any newsgroup.
	 */
	public String getNewsgroupName() {
		// Default for tasks that work on no newsgroup; subclasses that use one override this.
		return null;
	}

}
