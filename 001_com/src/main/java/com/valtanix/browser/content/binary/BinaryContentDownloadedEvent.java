/*
 * Event with no payload marking a completed download; BinaryContent raises it from
 * downloadCompleted with itself as the source.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class BinaryContentDownloadedEvent extends Event {
  public BinaryContentDownloadedEvent(EventSource source) {
    super(source);
  }
}
