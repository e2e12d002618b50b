/*
 * Declares block list storage on top of the generic DAO: reading one user's entries, replacing
 * them all, and appending a single entry.
 */
package com.valtanix.browser.configuration.dao;

import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.common.dao.DAO;

import java.util.List;

public interface BlockListDAO extends DAO<BlockListEntry, Long> {
    public List<BlockListEntry> getBlockListForUserId(long userId);

    public void overwriteBlockListEntriesForUserId(List<BlockListEntry> blockList, long userId);

    public void saveAdditionalBlockListEntry(BlockListEntry entry);
}
