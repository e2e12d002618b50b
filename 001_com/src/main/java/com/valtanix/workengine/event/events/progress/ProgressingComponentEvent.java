/*
 * Event that carries a ProgressComponent; its long id goes to MimoEvent's constructor, the same
 * one the job events call with a job id.
 */
package com.valtanix.workengine.event.events.progress;

import com.valtanix.workengine.event.events.MimoEvent;
import com.valtanix.workengine.progress.ProgressComponent;

public class ProgressingComponentEvent extends MimoEvent {

	private final ProgressComponent progressComponent;

	public ProgressingComponentEvent(final long id, final ProgressComponent progressComponent) {
		super(id);
		this.progressComponent = progressComponent;
	}

	public ProgressComponent getProgressComponent() {
		return progressComponent;
	}
}
