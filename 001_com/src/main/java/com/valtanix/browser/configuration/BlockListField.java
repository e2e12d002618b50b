/*
 * Lists four BlockListEntry columns, each pairing a getter-based getValue with a java.sql.Types
 * code, under the name returned by getPersistenceName.
 */
package com.valtanix.browser.configuration;

import com.valtanix.common.dao.spring.TypedField;

public enum BlockListField implements TypedField<BlockListEntry> {

    USER_ID("userId") {
        public Object getValue(BlockListEntry blockListEntry) {
            // The long userId is boxed to a Long, matching the BIGINT type.
            return blockListEntry.getUserId();
        }
        public int getSqlType() {
            return java.sql.Types.BIGINT;
        }
    },

    KEYWORD("keyword") {
        public Object getValue(BlockListEntry blockListEntry) {
            return blockListEntry.getKeyword();
        }
        public int getSqlType() {
            return java.sql.Types.VARCHAR;
        }
    },

    AUTHORORSUBJECT("authorOrSubject") {
        public Object getValue(BlockListEntry blockListEntry) {
            return blockListEntry.getAuthorOrSubject();
        }
        public int getSqlType() {
            return java.sql.Types.VARCHAR;
        }
    },

    NEWSGROUPNAME("newsgroupName") {
        public Object getValue(BlockListEntry blockListEntry) {
            return blockListEntry.getNewsgroupName();
        }
        public int getSqlType() {
            return java.sql.Types.VARCHAR;
        }
    };


    BlockListField(String persistenceName) {

        this.persistenceName = persistenceName;

    }

    public abstract Object getValue(BlockListEntry blockListEntry);

    private String persistenceName;

    public String getPersistenceName() {

        return persistenceName;

    }

    /**
     * Every constant returns null here.
     */
    public TypedField<BlockListEntry> getIdentifier() {

        return null;

    }


}
