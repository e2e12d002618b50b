package com.valtanix.workengine.activity;

/**
 * A {@link RetryableActivity} gives the possibility of being re-executed as many times as needed
 * until a positive result is achieved
 */
public interface RetryableActivity extends Activity {
	/**
	 * Indicate whether the {@link RetryableActivity} is reusable to achieve its desired 
	 * goal when it previously failed with its previous execution. Re-tryable activity get re-submitted
	 * to the work manager for re-execution
	 */
	boolean isRetryable();

	/**
	 * Creates the {@link Activity} that needs to be re-executed
	 * 
	 * @return
	 */
	Activity getRetryableActivity();
}
