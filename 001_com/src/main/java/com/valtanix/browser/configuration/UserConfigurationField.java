/*
 * Maps each persisted column of a UserConfiguration to a value getter and a java.sql.Types code,
 * keyed by persistenceName. Three constants read through getDownloadDir, which builds the default
 * DownloadDirectoryImpl from the platform when none is set, so reading them can have that side
 * effect. TEMP_DIRECTORY likewise fills a blank temporary path from the platform. The boolean
 * settings box through their is-getters and pair with BOOLEAN. getIdentifier returns null for
 * every constant.
 */
package com.valtanix.browser.configuration;

import com.valtanix.common.dao.spring.TypedField;

public enum UserConfigurationField implements TypedField<UserConfiguration> {

    USER_ID("userId") {
        public Object getValue(UserConfiguration userConfiguration) {
            // userId is a Long and may be null, so this value can be null.
            return userConfiguration.getUserId();
        }
        public int getSqlType() {
            return java.sql.Types.BIGINT;
        }
    },

    DOWNLOAD_DIRECTORY("downloadDirectory") {
        public Object getValue(UserConfiguration userConfiguration) {
            // Only the base target is stored here; the two per-level flags have their own
            // constants below.
            return userConfiguration.getDownloadDir().getUserConfiguredTarget();
        }
        public int getSqlType() {
            return java.sql.Types.VARCHAR;
        }
    },

    TEMP_DIRECTORY("tempDirectory") {
        public Object getValue(UserConfiguration userConfiguration) {
            // The getter fills a blank temporary path from the platform, so the stored value is
            // the platform default when none was set.
            return userConfiguration.getTemporaryFileRootPath();
        }
        public int getSqlType() {
            return java.sql.Types.VARCHAR;
        }
    },

    USER_NAME("userName") {
        public Object getValue(UserConfiguration userConfiguration) {
            return userConfiguration.getUserName();
        }
        public int getSqlType() {
            return java.sql.Types.VARCHAR;
        }
    },

    USER_EMAIL("userEmail") {
        public Object getValue(UserConfiguration userConfiguration) {
            return userConfiguration.getUserEmail();
        }
        public int getSqlType() {
            return java.sql.Types.VARCHAR;
        }
    },

    
    AUTO_UNPACK_RAR("autoUnpackRar") {
        public Object getValue(UserConfiguration userConfiguration) {
            // The boolean is boxed to Boolean and paired with BOOLEAN.
            return userConfiguration.isAutoUnpackRar();
        }

        public int getSqlType() {
            return java.sql.Types.BOOLEAN;
        }
    },
    
    RECOVER_FILES_AFTER_DOWNLOAD("recoverFilesAfterDownload") {
        public Object getValue(UserConfiguration userConfiguration) {
            return userConfiguration.isRecoverFilesAfterDownload();
        }

        public int getSqlType() {
            return java.sql.Types.BOOLEAN;
        }
    },
    
    PREFERRED_FONT_DELTA("preferredFontDelta") {
        public Object getValue(UserConfiguration userConfiguration) {
            // The int is boxed to Integer and paired with INTEGER.
            return userConfiguration.getPreferredFontDelta();
        }

        public int getSqlType() {
            return java.sql.Types.INTEGER;
        }
    },
    
    DELETE_RAR_PARTS_AFTER_DECODE("deleteRarPartsAfterDecode") {
        public Object getValue(UserConfiguration userConfiguration) {
            return userConfiguration.isDeleteRarPartsAfterDecode();
        }

        public int getSqlType() {
            return java.sql.Types.BOOLEAN;
        }
    },


    DIRECTORY_PER_NEWSGROUP("directoryPerNewsgroup") {
        public Object getValue(UserConfiguration userConfiguration) {
            // Reads through getDownloadDir, so a configuration without a download directory gets
            // the default one built here.
            return userConfiguration.getDownloadDir().isDownloadDirectoryPerNewsgroup();
        }

        public int getSqlType() {
            return java.sql.Types.BOOLEAN;
        }
    },

    DIRECTORY_PER_SUBJECT("directoryPerSubject") {
        public Object getValue(UserConfiguration userConfiguration) {
            return userConfiguration.getDownloadDir().isDownloadDirectoryPerSubject();
        }

        public int getSqlType() {
            return java.sql.Types.BOOLEAN;
        }
    };



    UserConfigurationField(String persistenceName) {

        this.persistenceName = persistenceName;

    }

    public abstract Object getValue(UserConfiguration userConfiguration);

    private String persistenceName;

    public String getPersistenceName() {

        return persistenceName;

    }

    /**
     * Every constant returns null here.
     */
    public TypedField<UserConfiguration> getIdentifier() {

        return null;

    }

    
}
