/*
 * Turns one blocklist row into a BlockListEntry, reading each column by the persistence name that
 * BlockListField supplies.
 */
package com.valtanix.browser.configuration.dao.spring;

import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.configuration.BlockListField;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class BlockListRowMapper implements ParameterizedRowMapper<BlockListEntry> {

    /**
     * The row index is ignored; a SQL NULL userId reads as 0 through ResultSet.getLong, while NULL
     * text columns stay null.
     */
    public BlockListEntry mapRow(ResultSet resultSet, int i) throws SQLException {
        BlockListEntry entry = new BlockListEntry();
        entry.setUserId(resultSet.getLong(BlockListField.USER_ID.getPersistenceName()));
        entry.setKeyword(resultSet.getString(BlockListField.KEYWORD.getPersistenceName()));
        entry.setAuthorOrSubject(resultSet.getString(BlockListField.AUTHORORSUBJECT.getPersistenceName()));
        entry.setNewsgroupName(resultSet.getString(BlockListField.NEWSGROUPNAME.getPersistenceName()));
        return entry;
    }
}
