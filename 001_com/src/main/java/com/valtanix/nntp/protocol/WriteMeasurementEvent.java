/*
 * A MeasurementEvent subtype for writes. It adds no state beyond its parent's source and value.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.event.EventSource;
import com.valtanix.common.metrics.MeasurementEvent;

public class WriteMeasurementEvent extends MeasurementEvent {

	public WriteMeasurementEvent(EventSource source, long value) {
		super(source, value);
	}
	
}
