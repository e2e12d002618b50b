/*
 * Measurement event carrying a long value attributed to the given event source.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.event.EventSource;
import com.valtanix.common.metrics.MeasurementEvent;

public class ReadMeasurementEvent extends MeasurementEvent {

	public ReadMeasurementEvent(EventSource source, long value) {
		super(source, value);
	}

}
