/*
 * Event with no payload marking a failed binary content download; listeners can read only its
 * source.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class BinaryContentDownloadFailedEvent extends Event {
  public BinaryContentDownloadFailedEvent(EventSource source) {
    super(source);
  }
}
