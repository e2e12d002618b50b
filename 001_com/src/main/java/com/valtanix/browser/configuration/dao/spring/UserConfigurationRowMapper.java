/*
 * Rebuilds a UserConfiguration from one configuration row, reading each column by the persistence
 * name from UserConfigurationField.
 */
package com.valtanix.browser.configuration.dao.spring;

import com.valtanix.browser.configuration.DownloadDirectoryImpl;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.configuration.UserConfigurationField;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class UserConfigurationRowMapper implements ParameterizedRowMapper<UserConfiguration> {

    /**
     * Column values follow JDBC rules for SQL NULL: boolean columns read as false, and the font
     * delta and user id read as 0, while string columns stay null; the row index is never read.
     */
    public UserConfiguration mapRow(ResultSet resultSet, int i) throws SQLException {
        UserConfiguration config = new UserConfiguration();
        config.setUserId(resultSet.getLong(UserConfigurationField.USER_ID.getPersistenceName()));
        config.setTemporaryFileRootPath(resultSet.getString(UserConfigurationField.TEMP_DIRECTORY.getPersistenceName()));
        // The three directory columns are gathered first because DownloadDirectoryImpl takes them
        // together in its constructor: the path, then per-subject, then per-newsgroup.
        String downloadDirectory=resultSet.getString(UserConfigurationField.DOWNLOAD_DIRECTORY.getPersistenceName());
        boolean directoryPerSubject=resultSet.getBoolean(UserConfigurationField.DIRECTORY_PER_SUBJECT.getPersistenceName());
        boolean directoryPerNewsgroup=resultSet.getBoolean(UserConfigurationField.DIRECTORY_PER_NEWSGROUP.getPersistenceName());
        // The path is passed on as read, so a NULL downloaddirectory gives the constructor a null
        // path.
        config.setDownloadDir(new DownloadDirectoryImpl(downloadDirectory,directoryPerSubject,directoryPerNewsgroup));
        config.setUserName(resultSet.getString(UserConfigurationField.USER_NAME.getPersistenceName()));
        config.setUserEmail(resultSet.getString(UserConfigurationField.USER_EMAIL.getPersistenceName()));
        config.setAutoUnpackRar(resultSet.getBoolean(UserConfigurationField.AUTO_UNPACK_RAR.getPersistenceName()));
        config.setRecoverFilesAfterDownload(resultSet.getBoolean(UserConfigurationField.RECOVER_FILES_AFTER_DOWNLOAD.getPersistenceName()));
        config.setPreferredFontDelta(resultSet.getInt(UserConfigurationField.PREFERRED_FONT_DELTA.getPersistenceName()));
        config.setDeleteRarPartsAfterDecode(resultSet.getBoolean(UserConfigurationField.DELETE_RAR_PARTS_AFTER_DECODE.getPersistenceName()));

        return config;
    }
}
