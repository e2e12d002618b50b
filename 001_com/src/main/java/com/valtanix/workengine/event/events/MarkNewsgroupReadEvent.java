package com.valtanix.workengine.event.events;

/**
 * An event that indiciates that a particular newsgroup should be viewed as read
 */
public class MarkNewsgroupReadEvent extends MimoEvent {

    private String newsgroupName;

    /**
     * The newsgroup is named by string only; no job id is attached.
     */
    public MarkNewsgroupReadEvent(long id, String newsgroupName) {
        super(id);
        this.newsgroupName = newsgroupName;
    }

    public String getNewsgroupName() {
        return newsgroupName;
    }
}
