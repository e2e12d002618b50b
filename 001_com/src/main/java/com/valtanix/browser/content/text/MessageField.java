/*
 * Enum describing how each persisted Message property is read and typed for the SQL layer: every
 * constant carries a persistence name, extracts its value from a Message in getValue and reports a
 * java.sql.Types code. The constants implement the TypedField contract, and getIdentifier names
 * MESSAGE_ID as the key field for every constant.
 */
package com.valtanix.browser.content.text;

import com.valtanix.common.dao.spring.TypedField;

import java.sql.Types;

public enum MessageField implements TypedField<Message> {

    MESSAGE_ID("messageId") {
        public Object getValue(Message message) {
            return message.getMessageId();
        }

        public int getSqlType() {
            return Types.LONGVARCHAR;
        }
    },

    NEWSGROUP_NAME("newsgroupName") {
        public Object getValue(Message message) {
            return message.getNewsgroupName();
        }

        public int getSqlType() {
            return Types.VARCHAR;
        }
    },

    SUBJECT("subject") {
        public Object getValue(Message message) {
            // Stored subjects gain the attachment names when any are listed, so subject 'Pics'
            // with a.jpg and b.jpg gives 'Pics - a.jpg; b.jpg; '; a null or empty list stores the
            // subject alone.
            if (message.getAttachments() != null && message.getAttachments().size() > 0) return message.getSubject() + " - " + message.getAttachmentName();
            else return message.getSubject();
        }

        public int getSqlType() {
            return Types.LONGVARCHAR;
        }
    },

    POSTED_DATE("postedDate") {
        public Object getValue(Message message) {
            return message.getPostedDate();
        }

        public int getSqlType() {
            return Types.TIMESTAMP;
        }
    },

    AUTHOR_NAME("authorName") {
        public Object getValue(Message message) {
            return message.getAuthorName();
        }

        public int getSqlType() {
            return Types.VARCHAR;
        }
    },

    AUTHOR_EMAIL("authorEmail") {
        public Object getValue(Message message) {
            return message.getAuthorEmail();
        }

        public int getSqlType() {
            return Types.VARCHAR;
        }
    },

    AUTHOR("author") {
        public Object getValue(Message message) {
            return message.getAuthor();
        }

        public int getSqlType() {
            return Types.VARCHAR;
        }
    },

    BYTES("bytes") {
        // Primitive getters are boxed, so bytes arrives as a Long, lines as an Integer and the
        // read flags as Booleans.
        public Object getValue(Message message) {
            return message.getBytes();
        }

        public int getSqlType() {
            return Types.BIGINT;
        }
    },

    LINES("lines") {
        public Object getValue(Message message) {
            return message.getLines();
        }

        public int getSqlType() {
            return Types.INTEGER;
        }
    },

    HAS_BEEN_READ("hasBeenRead") {
        public Object getValue(Message message) {
            return message.isHasBeenRead();
        }

        public int getSqlType() {
            return Types.BOOLEAN;
        }
    },

    PARENT_AVAILABLE("parentAvailable") {
        public Object getValue(Message message) {
            return message.isParentAvailable();
        }

        public int getSqlType() {
            return Types.BOOLEAN;
        }
    },

    /**
     * Persistence names are used exactly as written, including the all-lowercase 'parentreference'
     * and 'age_minutes'.
     */
    PARENT_REFERENCE("parentreference") {
        public Object getValue(Message message) {
            return message.getParentReference();
        }

        public int getSqlType() {
            return Types.VARCHAR;
        }
    },

    AGE_MINUTES("age_minutes") {
        public Object getValue(Message message) {
            return message.getContentAgeMinutes();
        }

        public int getSqlType() {
            return Types.INTEGER;
        }
    },

    EXPECTED_FILES("expectedFiles") {
        public Object getValue(Message message) {
            // Reports the stored expected-file count, not the size of the attachment list.
            return message.getNumberOfFiles();
        }

        public int getSqlType() {
            return Types.INTEGER;
        }
    },

    TYPE("type") {
        public Object getValue(Message message) {
            // Returns the ContentType object itself; turning it into the INTEGER value is left to
            // the layer that consumes this field.
            return message.getType();
        }

        public int getSqlType() {
            return Types.INTEGER;
        }
    },

    JUNK_SCORE("junkScore") {
        public Object getValue(Message message) {
            return message.getJunkScore();
        }

        public int getSqlType() {
            return Types.INTEGER;
        }
    };

    /**
     * Name under which the SQL layer stores this field, assigned once per constant by the
     * constructor.
     */
    private String persistenceName;

    private MessageField(String persistenceName) {
        this.persistenceName = persistenceName;
    }

    public abstract Object getValue(Message message);

    public String getPersistenceName() {
        return persistenceName;
    }

    /**
     * Every constant returns MESSAGE_ID, so rows are keyed by the message id whichever field is
     * asked.
     */
    public TypedField<Message> getIdentifier() {
        return MESSAGE_ID;
    }
}
