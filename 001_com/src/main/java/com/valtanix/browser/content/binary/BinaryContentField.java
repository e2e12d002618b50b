/*
 * Maps each persisted property of BinaryContent to a persistence name, a getter and a
 * java.sql.Types code, so DAO code can read any field of an entity through an enum constant. Each
 * constant overrides getValue and getSqlType in its own body, and the persistence name is fixed by
 * the constructor argument.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.common.dao.spring.TypedField;

import java.sql.Types;

public enum BinaryContentField implements TypedField<BinaryContent> {
    ID("id") {
        public Object getValue(BinaryContent entity) { return entity.getId(); }
        public int getSqlType() { return Types.BIGINT; }
    },
    CONTENT_IDENTIFIER_HASH("contentIdentifierHash") {
        public Object getValue(BinaryContent entity) { return entity.getContentIdentifierHash(); }
        public int getSqlType() { return Types.BIGINT; }
    },
    NAME("name") {
        public Object getValue(BinaryContent entity) { return entity.getName(); }
        public int getSqlType() { return Types.VARCHAR; }
    },
    TYPE("type") {
        public Object getValue(BinaryContent entity) { return entity.getType(); }
        public int getSqlType() { return Types.INTEGER; }
    },
    AUTHOR("author") {
        public Object getValue(BinaryContent entity) { return entity.getAuthor(); }
        public int getSqlType() { return Types.VARCHAR; }
    },
    POSTED_DATE("postedDate") {
        public Object getValue(BinaryContent entity) { return entity.getPostedDate(); }
        public int getSqlType() { return Types.TIMESTAMP; }
    },
    NEWSGROUP_NAME("newsgroupName") {
        public Object getValue(BinaryContent entity) { return entity.getNewsgroupName(); }
        public int getSqlType() { return Types.VARCHAR; }
    },
    JUNK_SCORE("junkScore") {
        public Object getValue(BinaryContent entity) { return entity.getJunkScore(); }
        public int getSqlType() { return Types.INTEGER; }
    },
    /**
     * Reads minutes since the epoch of the posted date, so an entity with a null posted date
     * throws here.
     */
    AGE_MINUTES("age_minutes") {
        public Object getValue(BinaryContent entity) { return entity.getContentAgeMinutes(); }
        public int getSqlType() { return Types.INTEGER; }
    },
    /**
     * Reads getSizeInBytes, which returns the same bytes field as getBytes.
     */
    BYTES("bytes") {
        public Object getValue(BinaryContent entity) { return entity.getSizeInBytes(); }
        public int getSqlType() { return Types.BIGINT; }
    },
    EXPECTED_FILES("expectedFiles") {
        public Object getValue(BinaryContent entity) { return entity.getExpectedFiles(); }
        public int getSqlType() { return Types.INTEGER; }
    },
    /**
     * Returns the entity's own BitSet, not a copy, tagged OTHER so the DAO layer decides how to
     * store it.
     */
    FOUND_FILES("foundFiles") {
        public Object getValue(BinaryContent entity) { return entity.getFoundFiles(); }
        public int getSqlType() { return Types.OTHER; }
    },
    HAS_BEEN_READ("hasBeenRead") {
        public Object getValue(BinaryContent binaryContent) { return binaryContent.isHasBeenRead(); }
        public int getSqlType() { return Types.BOOLEAN; }
    };

    private String persistenceName;

    BinaryContentField(String persistenceName) { this.persistenceName = persistenceName; }

    public abstract Object getValue(BinaryContent entity);
    public String getPersistenceName() { return persistenceName; }

    /**
     * Declared once on the enum, so every constant reports ID as the identifier field.
     */
    public TypedField<BinaryContent> getIdentifier(){ return ID; }
}
