/*
 * Comparable wrapper around an int priority. compareTo returns the difference, so Priority(3)
 * compared with Priority(1) gives 2, and any priority ranks above null. equals and hashCode use
 * only the int, so equal priorities compare as zero and hash alike (31 + priority).
 */
package com.valtanix.browser.task;

public class Priority implements Comparable<Priority> {
	private static int MINIMUM_PRIORITY=-1;
	
	private int priority=MINIMUM_PRIORITY;
	
	public Priority(int priority) {
		this.priority=priority;
	}

	public int compareTo(Priority o) {
		if (null==o) {
			return 1;
		}
		return this.priority-o.priority;
	}

	@Override
	public int hashCode() {
		final int prime=31;
		int result=1;
		result=prime*result+priority;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this==obj) {
			return true;
		}
		if (obj==null) {
			return false;
		}
		if (getClass()!=obj.getClass()) {
			return false;
		}
		Priority other=(Priority) obj;
		if (priority!=other.priority) {
			return false;
		}
		return true;
	}
}
