/*
 * An event that carries an optional text message to subscribers. getDetailParameters always
 * returns a one-element array holding that message, which is null when the source-only constructor
 * is used.
 */
package com.valtanix.browser.desktop;

import com.valtanix.common.event.DetailSupplier;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class MimoExpiringEvent extends Event implements DetailSupplier {

    private String message;

    public MimoExpiringEvent(EventSource source, String message) {
        super(source);

        this.message = message;
    }

    public MimoExpiringEvent(EventSource source) {
        super(source);
    }

    @Override
    public Object[] getDetailParameters() {
        return new Object[]{this.message};
    }

}
