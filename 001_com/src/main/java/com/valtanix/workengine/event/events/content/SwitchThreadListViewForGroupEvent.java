/*
 * Asks listeners, through a MimoEvent, to switch the thread list view to the newsgroup named here.
 */
package com.valtanix.workengine.event.events.content;

import com.valtanix.workengine.event.events.MimoEvent;

public class SwitchThreadListViewForGroupEvent extends MimoEvent {

    private String newsgroupName;

    public SwitchThreadListViewForGroupEvent(long timestamp, String newsgroupName) {
        super(timestamp);
        this.newsgroupName = newsgroupName;
    }

    public String getNewsgroupName() {
        return newsgroupName;
    }
}
