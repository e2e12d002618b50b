package com.valtanix.browser.content;

import com.valtanix.browser.content.binary.FileType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Persistent values are what gets stored, so changing one breaks lookups of existing stored
 * values.
 */
public enum ContentType {

    ARCHIVE(0) {
    },
    VIDEO(1) {
    },
    AUDIO(2) {
    },
    IMAGE(3) {
    },
    DOCUMENT(4) {
    },
    RECOVERY(5) {
    },
    MESSAGE(6) {
    },
    APPLICATION(7) {
    },
    HEADERS(8) {
    },
    UNKNOWN(999) {
    };

    private static Map<Integer, ContentType> persistentValueMap;

    static {
        // Construct the lookup table by iterating through each enum constant in the enum class.
        persistentValueMap = new HashMap<Integer, ContentType>();
        for (ContentType contentType : ContentType.values()) {
            persistentValueMap.put(contentType.getPersistentValue(), contentType);
        }
    }

    /**
     * Get the ContentType enum constant for specified persistentValue.
     *
     * @param persistentValue the persistentValue for the ContentType.
     * @return the ContentType, or null if the persistentValue doesn't exist.
     */
    public static ContentType lookupByPersistentValue(int persistentValue) {
        // Returns null for an unknown value rather than UNKNOWN.
        return persistentValueMap.get(persistentValue);
    }

    private int persistentValue;

    ContentType(int persistentValue) {
        this.persistentValue = persistentValue;
    }

    /**
     * Gives an explicit precedence based on declaration order.
     *
     * @return a int that indicates the precedence of the ContentType enumeration.
     */
    public int getPrecedence() {
        // Follows declaration order, so reordering constants changes precedence even if persistent
        // values stay the same.
        return this.ordinal();
    }

    public boolean isBinary() {
        // Everything except messages and headers counts as binary, UNKNOWN included.
        return this != MESSAGE && this != HEADERS;
    }

    public int getPersistentValue() {
        return persistentValue;
    }

    @Override
    public String toString() {
        // Gives the persistent number, e.g. "1" for VIDEO, not the constant name.
        return "" + persistentValue;
    }
    
    public static final ContentType matchFor(String filename) {
    	return FileType.matchFor(filename).getContentType();
    }

    public static ContentType of(File file) {
        return FileType.of(file).getContentType();
    }
}
