/*
 * Persists user configurations with SimpleJdbcTemplate against the inherited table name, plus a
 * single-row locale table. Whole-row writes bind named parameters from the bean's properties. The
 * three update methods first merge in a bare userId row and then set only their own columns, so
 * one group of settings can be saved before any full configuration exists.
 */
package com.valtanix.browser.configuration.dao.spring;

import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.configuration.dao.UserConfigurationDAO;
import com.valtanix.common.dao.spring.SpringJdbcDAO;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;

public class UserConfigurationSpringJdbcDAO extends SpringJdbcDAO<UserConfiguration, Long> implements
    UserConfigurationDAO {
    private static final Logger log = Logger.getLogger(UserConfigurationSpringJdbcDAO.class);

    public UserConfigurationSpringJdbcDAO() {
        super(null);
    }

    @Override
    public int count() {
        log.debug("getting count for tablename " + tableName);
        // Counts every row regardless of user; the service uses this count to decide between
        // stored data and its default.
        int count = getSimpleJdbcTemplate().queryForInt("select count(*) from " + tableName);
        log.debug("count was " + count);
        return count;
    }

    @Override
    public void insert(UserConfiguration item) {
        // BeanPropertySqlParameterSource resolves each :name from a readable property of the item,
        // so for example :downloadDirPath needs a matching getDownloadDirPath() on
        // UserConfiguration.
        getSimpleJdbcTemplate()
            .update(
                    "insert into "
                        + tableName
                        + " (userid, tempdirectory, downloaddirectory, directoryPerSubject, directoryPerNewsgroup, username, useremail, autoUnpackRar, recoverFilesAfterDownload, preferredFontDelta, deleteRarPartsAfterDecode) values (:userId, :temporaryFileRootPath, :downloadDirPath, :directoryPerSubject, :directoryPerNewsgroup, :userName, :userEmail, :autoUnpackRar, :recoverFilesAfterDownload, :preferredFontDelta, :deleteRarPartsAfterDecode)",
                    new BeanPropertySqlParameterSource(item));

    }

    @Override
    public void merge(UserConfiguration item) {
        // Uses the same column list and bindings as insert, but as a merge, so saving works
        // whether or not the user's row already exists.
        getSimpleJdbcTemplate()
            .update(
                    "merge into "
                        + tableName
                        + " (userid, tempdirectory, downloaddirectory, directoryPerSubject, directoryPerNewsgroup, username, useremail, autoUnpackRar, recoverFilesAfterDownload, preferredFontDelta, deleteRarPartsAfterDecode) values (:userId, :temporaryFileRootPath, :downloadDirPath, :directoryPerSubject, :directoryPerNewsgroup, :userName, :userEmail, :autoUnpackRar, :recoverFilesAfterDownload, :preferredFontDelta, :deleteRarPartsAfterDecode)",
                    new BeanPropertySqlParameterSource(item));

    }

    @Override
    public UserConfiguration find(Long id) {
        // Spring's queryForObject throws when no row or more than one row matches, so callers get
        // an exception rather than null for an unknown id.
        return getSimpleJdbcTemplate().queryForObject("select * from " + tableName + " t where t.userId = ?",
            rowMapper, id);
    }

    public void updateDirectories(UserConfiguration userConfiguration) {
        // The bare merge makes sure a row for the user exists, since the UPDATEs below change
        // nothing when no row matches.
        getSimpleJdbcTemplate().update("merge into " + tableName + " (userId) values (?)", userConfiguration.getUserId());
        // Each column is written by its own statement: the path comes from getUserConfiguredTarget
        // and both flags from the download directory object, which must not be null.
        getSimpleJdbcTemplate().update("update " + tableName + " t set downloadDirectory=? where t.userId=?",
                userConfiguration.getDownloadDir().getUserConfiguredTarget(), userConfiguration.getUserId());
        getSimpleJdbcTemplate().update("update " + tableName + " t  set tempDirectory=? where t.userId=?",
                userConfiguration.getTemporaryFileRootPath(), userConfiguration.getUserId());
        getSimpleJdbcTemplate().update("update " + tableName + " t set directoryPerNewsgroup=? where t.userId=?",
                userConfiguration.getDownloadDir().isDownloadDirectoryPerNewsgroup(), userConfiguration.getUserId());
        getSimpleJdbcTemplate().update("update " + tableName + " t set directoryPerSubject=? where t.userId=?",
                userConfiguration.getDownloadDir().isDownloadDirectoryPerSubject(), userConfiguration.getUserId());
    }

    public void updateDownloadOptions(UserConfiguration userConfiguration) {
        // As in updateDirectories, the row is created if needed before the three download flags
        // are set in one statement.
        getSimpleJdbcTemplate().update("merge into " + tableName + " (userId) values (?)", userConfiguration.getUserId());
        getSimpleJdbcTemplate().update(
            "update " + tableName
                + " t  set autoUnpackRar=?, recoverFilesAfterDownload=?, deleteRarPartsAfterDecode=? where t.userId=?",
            userConfiguration.isAutoUnpackRar(), userConfiguration.isRecoverFilesAfterDownload(),
            userConfiguration.isDeleteRarPartsAfterDecode(), userConfiguration.getUserId());
    }

    public void updateIdentities(UserConfiguration userConfiguration) {
        // Same create-then-update order, here for the user name and e-mail columns.
        getSimpleJdbcTemplate().update("merge into " + tableName + " (userId) values (?)", userConfiguration.getUserId());
        getSimpleJdbcTemplate().update(
                "update " + tableName + " t  set userName=? where t.userId=?",
                userConfiguration.getUserName(), userConfiguration.getUserId());
        getSimpleJdbcTemplate().update(
                "update " + tableName + " t  set userEmail=? where t.userId=?",
                userConfiguration.getUserEmail(), userConfiguration.getUserId());
    }

    public String getPersistedLocaleLanguage() {
        String language = null;
        // The count is checked first because queryForObject throws on an empty table; the value
        // read may still be null when null was saved.
        if (getSimpleJdbcTemplate().queryForInt("select count(*) from locale") > 0) {
            language = getSimpleJdbcTemplate().queryForObject("select locale_language from locale", String.class);
        }
        return language;
    }

    public void savePersistedLocaleLanguage(String localeLanguageCode) {
        // Deleting before inserting keeps the locale table at one row, which the single-value read
        // above needs.
        getSimpleJdbcTemplate().update("delete from locale");
        getSimpleJdbcTemplate().update("insert into locale values (?)", localeLanguageCode);
    }

}
