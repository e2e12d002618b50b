/*
 * Implements BlockListService by passing each call straight to a BlockListDAO, which setDao must
 * supply before any call.
 */
package com.valtanix.browser.configuration;

import com.valtanix.browser.configuration.dao.BlockListDAO;

import java.util.List;

public class BlockListServiceLocalImpl implements BlockListService {

    private BlockListDAO dao;

    public void setDao(BlockListDAO dao) {
        this.dao = dao;
    }

    public List<BlockListEntry> getBlockListForUserId(long userId) {
        return dao.getBlockListForUserId(userId);
    }

    /**
     * Maps to the DAO's overwrite call for this user, whereas saveAdditionalBlockListEntry passes
     * a single entry on its own.
     */
    public void saveBlockListEntries(final List<BlockListEntry> list, long userId) {
        dao.overwriteBlockListEntriesForUserId(list, userId);
    }

    public void saveAdditionalBlockListEntry(final BlockListEntry entry){
        dao.saveAdditionalBlockListEntry(entry);
    }
}
