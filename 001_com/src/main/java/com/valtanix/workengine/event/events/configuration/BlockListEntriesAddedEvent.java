/*
 * Carries, as a MimoEvent, the block list entries that were added to the configuration, so that
 * listeners can react to each new entry.
 */
package com.valtanix.workengine.event.events.configuration;

import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.workengine.event.events.MimoEvent;

public class BlockListEntriesAddedEvent extends MimoEvent {

    private final BlockListEntry[] blockListEntries;

    /**
     * The entries arrive as varargs and are stored without being copied. A caller that passes an
     * explicit array shares it with this event and with everyone who calls the getter.
     */
    public BlockListEntriesAddedEvent(BlockListEntry... blockListEntries) {
        this.blockListEntries = blockListEntries;
    }

    public BlockListEntriesAddedEvent(long timestamp, BlockListEntry... blockListEntries) {
        super(timestamp);
        this.blockListEntries = blockListEntries;
    }

    public BlockListEntriesAddedEvent(long timestamp, String name, BlockListEntry... blockListEntries) {
        super(timestamp, name);
        this.blockListEntries = blockListEntries;
    }

    public BlockListEntry[] getBlockListEntries() {
        return blockListEntries;
    }
}
