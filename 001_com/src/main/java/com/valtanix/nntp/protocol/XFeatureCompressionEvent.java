/*
 * Tells listeners whether compression is supported. The answer is a single flag, fixed at
 * construction and read through isCompressionSupported.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class XFeatureCompressionEvent extends Event {

	private boolean compressionSupported;
	
	public XFeatureCompressionEvent(EventSource source, boolean compressionSupported) {
		super(source);
		this.compressionSupported = compressionSupported;
	}
	
	public boolean isCompressionSupported() {
		return compressionSupported;
	}
	
}
