/*
 * Maps each Content property to a persistence name and a java.sql.Types code, so code written
 * against TypedField can read a value with getValue and learn how to bind it with getSqlType. Each
 * constant overrides both methods for its own property. The persistence name is the only
 * per-constant state, and it is set once through the constructor.
 */
package com.valtanix.browser.content;

import com.valtanix.common.dao.spring.TypedField;

import java.sql.Types;

public enum ContentField implements TypedField<Content> {

    TYPE("type") {
        @Override
        public Object getValue(Content content) {
            // The value is the ContentType constant itself; its number is available through
            // getPersistentValue, and ContentType.toString also yields that number.
            return content.getType();
        }

        @Override
        public int getSqlType() {
            return Types.INTEGER;
        }
    },

    NAME("name") {
        @Override
        public Object getValue(Content content) {
            return content.getName();
        }

        @Override
        public int getSqlType() {
            return Types.VARCHAR;
        }
    },

    AUTHOR("author") {
        @Override
        public Object getValue(Content content) {
            return content.getAuthor();
        }

        @Override
        public int getSqlType() {
            return Types.VARCHAR;
        }
    },
    POSTED_DATE("postedDate") {
        @Override
        public Object getValue(Content content) {
            return content.getPostedDate();
        }

        @Override
        public int getSqlType() {
            return Types.TIMESTAMP;
        }
    },

    NEWSGROUP_NAME("newsgroupName") {
        @Override
        public Object getValue(Content content) {
            return content.getNewsgroupName();
        }

        @Override
        public int getSqlType() {
            return Types.VARCHAR;
        }
    },

    JUNK_SCORE("junkScore") {
        @Override
        public Object getValue(Content content) {
            // The int junk score boxes to an Integer, in line with the INTEGER type declared
            // below.
            return content.getJunkScore();
        }

        @Override
        public int getSqlType() {
            return Types.INTEGER;
        }
    },

    AGE_MINUTES("age_minutes") {
        @Override
        public Object getValue(Content content) {
            // The long age boxes to a Long.
            return content.getContentAgeMinutes();
        }

        @Override
        public int getSqlType() {
            // Unlike the other constants, this one reports Types.NULL instead of a concrete column
            // type.
            return Types.NULL;
        }
    },

    BYTES("bytes") {
        @Override
        public Object getValue(Content content) {
            // getSizeInBytes is a long, so this boxes to a Long, matching the declared SQL type
            // BIGINT.
            return content.getSizeInBytes();
        }

        @Override
        public int getSqlType() {
            return Types.BIGINT;
        }
    },
    NUMBER_OF_FILES("numberOfFiles") {
        @Override
        public Object getValue(Content content) {
            return content.getNumberOfFiles();
        }

        @Override
        public int getSqlType() {
            return Types.INTEGER;
        }
    },
    /**
     * No persistence name is given for this combined field; its value is built from two
     * properties.
     */
    MESSAGEID_AND_NAME("") {
        @Override
        public Object getValue(Content content) {
            // Joins the two values with "::", e.g. article ID "abc@host" and name "file.rar" give
            // "abc@host::file.rar"; a null part is rendered as the text "null".
            return content.getPrimaryArticleID() + "::" + content.getName();
        }

        @Override
        public int getSqlType() {
            return Types.VARCHAR;
        }
    };

    private String persistenceName;

    ContentField(String persistenceName) {
        this.persistenceName = persistenceName;
    }

    abstract public Object getValue(Content content);

    public String getPersistenceName() {
        return persistenceName;
    }

    /**
     * Returns null for every constant, since no constant overrides it.
     */
    public TypedField<Content> getIdentifier() {
        return null;
    }

}
