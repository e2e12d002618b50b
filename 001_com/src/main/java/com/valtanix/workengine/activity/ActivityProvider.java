package com.valtanix.workengine.activity;

/**
 * Interface to the factory class of {@link Activity}
 */
public interface ActivityProvider {
	/**
	 * Creates an activity of the given type with no parameters.
	 */
	public Activity getActivity(ActivityType type); 

	public Activity getActivity(ActivityType type, ActivityParameters activityParameters);
}
