/*
 * Base event shared by every event type here: an optional numeric id and an optional description,
 * both set through the protected constructors or the setters.
 */
package com.valtanix.workengine.event.events;

import java.util.concurrent.atomic.AtomicLong;

public class MimoEvent {

    /**
     * A null holder means no id was assigned, which is why getId can return -1.
     */
    protected AtomicLong myId;
    protected String description;

    public MimoEvent() {
        myId = null;
        description = null;
    }

    protected MimoEvent(long id) {
        this(id, null);
    }

    protected MimoEvent(long id, String description) {
        myId = new AtomicLong(id);
        this.description = description;
    }

    /**
     * @return the unique identifier associated with this event.
     */
    public long getId() {
        // Returns -1 for events made with the no-argument constructor and never given an id
        // through setId.
        return myId == null ? -1 : myId.longValue();
    }

    public void setId(long id) {
        // Replaces the holder with a new AtomicLong rather than updating the old one.
        myId = new AtomicLong(id);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
