/*
 * Declares reading a user's block list, storing a whole list for a user, and adding one entry.
 */
package com.valtanix.browser.configuration;

import java.util.List;

public interface BlockListService {
    List<BlockListEntry> getBlockListForUserId(long userId);
    void saveBlockListEntries(List<BlockListEntry> list, long userId);
    void saveAdditionalBlockListEntry(final BlockListEntry entry);
}
