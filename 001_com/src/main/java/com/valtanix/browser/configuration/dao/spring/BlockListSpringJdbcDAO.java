/*
 * Stores block list entries in the blocklist table through Spring's SimpleJdbcTemplate, one
 * statement per entry.
 */
package com.valtanix.browser.configuration.dao.spring;

import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.configuration.dao.BlockListDAO;
import com.valtanix.common.dao.spring.SpringJdbcDAO;

import java.util.List;

public class BlockListSpringJdbcDAO extends SpringJdbcDAO<BlockListEntry, Long> implements BlockListDAO {

    public BlockListSpringJdbcDAO() {
        super(null);
        // Sets the inherited table name used by the base class.
        tableName = "blocklist";
    }

    public List<BlockListEntry> getBlockListForUserId(long userId) {
        return getSimpleJdbcTemplate().query("select * from blocklist where userId=?", new BlockListRowMapper(),
                userId);
    }

    public void overwriteBlockListEntriesForUserId(List<BlockListEntry> blockList, long userId) {
        // Only ids of zero or more clear the existing rows first; a negative id such as -1 just
        // appends the list.
        if (userId > -1) {
            getSimpleJdbcTemplate().update("delete from blocklist where userId=?", userId);
        }
        for (BlockListEntry entry : blockList) {
            // Each row takes the entry's own userId, not the userId argument, so an entry carrying
            // another id is stored under that id.
            getSimpleJdbcTemplate().update(
                    "insert into blocklist (keyword, authorOrSubject, newsgroupName, userId) values (?,?,?,?)",
                    entry.getKeyword(), entry.getAuthorOrSubject(), entry.getNewsgroupName(), entry.getUserId());
        }
    }

    public void saveAdditionalBlockListEntry(BlockListEntry entry) {
        getSimpleJdbcTemplate().update(
                "insert into blocklist (keyword, authorOrSubject, newsgroupName, userId) values (?,?,?,?)",
                entry.getKeyword(), entry.getAuthorOrSubject(), entry.getNewsgroupName(), entry.getUserId());
    }
}
