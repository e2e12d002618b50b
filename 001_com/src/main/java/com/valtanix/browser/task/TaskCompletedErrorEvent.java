/*
 * Task-ended event fixed to Status.ERROR that carries the failure, if any. getDetailParameters
 * returns the exception's message in a one-element array, or null when no exception was given, as
 * with the one-argument constructor.
 */
package com.valtanix.browser.task;

import com.valtanix.common.event.DetailSupplier;
import com.valtanix.common.event.EventSource;

public class TaskCompletedErrorEvent extends TaskEndedEvent implements DetailSupplier {
	private final Throwable exception;
	
	public TaskCompletedErrorEvent(EventSource source, Throwable exception) {
		super(source, Status.ERROR);
		this.exception=exception;
	}

	public TaskCompletedErrorEvent(EventSource source) {
		this(source, null);
	}

	public Throwable getException() {
		return exception;
	}

	@Override
	public Object[] getDetailParameters() {
		if (null==exception) {
			return null;
		}
		return new Object[] {exception.getMessage()};
	}
}
