/*
 * An Event subclass that passes its source to Event and adds nothing of its own.
 */
package com.valtanix.browser.codec;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class UUDecoderErrorEvent extends Event {

	public UUDecoderErrorEvent(final EventSource source) {
		super(source);
	}

}
