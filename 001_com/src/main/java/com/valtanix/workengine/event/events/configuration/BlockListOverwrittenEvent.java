package com.valtanix.workengine.event.events.configuration;

import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.workengine.event.events.MimoEvent;

/**
 * This is a variation of the {@link BlockListEntriesAddedEvent} in that this signals that a new list has been set
 * in the configuration and all existing entries have been overwritten.
 *
 */
public class BlockListOverwrittenEvent extends MimoEvent {

    private BlockListEntry[] blockListEntries;

    /**
     * Takes a plain array rather than varargs, so callers pass the complete replacement list as
     * one array.
     */
    public BlockListOverwrittenEvent(BlockListEntry[] blockListEntries) {
        this.blockListEntries = blockListEntries;
    }

    public BlockListOverwrittenEvent(long timestamp, BlockListEntry[] blockListEntries) {
        super(timestamp);
        this.blockListEntries = blockListEntries;
    }

    public BlockListOverwrittenEvent(long timestamp, String name, BlockListEntry[] blockListEntries) {
        super(timestamp, name);
        this.blockListEntries = blockListEntries;
    }

    /**
     * Returns the array given at construction, not a copy; all listeners see the same instance.
     */
    public BlockListEntry[] getBlockListEntries() {
        return blockListEntries;
    }
}
