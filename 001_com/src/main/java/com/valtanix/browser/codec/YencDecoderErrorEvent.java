/*
 * An Event subclass that adds no state; its constructor only hands the source on to Event.
 */
package com.valtanix.browser.codec;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class YencDecoderErrorEvent extends Event {
    public YencDecoderErrorEvent(EventSource source) {
        super(source);
    }
}
