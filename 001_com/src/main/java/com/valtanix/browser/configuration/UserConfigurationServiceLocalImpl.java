/*
 * Serves user settings and block lists by delegating to two injected DAOs, and announces block
 * list changes on the shared EventMaster after each write. While the configuration table is empty,
 * reads fall back to an injected default. The locale is persisted as an English language name. Two
 * static maps, built once from parallel arrays, translate between names, language codes and
 * locales. Both DAOs must be set before any data method is called.
 */
package com.valtanix.browser.configuration;

import com.valtanix.browser.configuration.dao.BlockListDAO;
import com.valtanix.browser.configuration.dao.UserConfigurationDAO;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;

public class UserConfigurationServiceLocalImpl implements UserConfigurationService {
    private static final Logger log = Logger.getLogger(UserConfigurationServiceLocalImpl.class);
    private UserConfigurationDAO dao;
    private BlockListDAO blocklistDao;
    private UserConfiguration defaultUserConfiguration;

    /**
     * Kept in the same order as SUPPORTED_LANGUAGE_NAME_ARRAY: entry i of each array describes the
     * same language, so a new language must be added to both at the same index.
     */
    private static final Locale[] LOCALE_ARRAY = new Locale[]{Locale.US, new Locale("nl", "NL"), Locale.FRENCH,
            Locale.GERMAN, new Locale("pt", "PT"), new Locale("es", "ES")};
    private static final String[] SUPPORTED_LANGUAGE_NAME_ARRAY = new String[]{"English", "Dutch", "French", "German",
            "Portuguese", "Spanish"};
    private static final HashMap<String, Locale> languageLocaleMap = new HashMap<String, Locale>();
    private static final HashMap<String, String> localeCodeToNameMap = new HashMap<String, String>();

    static {
        // Fills both maps from the paired arrays; for example, index 3 gives "german" ->
        // Locale.GERMAN and "de" -> "German".
        for (int i = 0; i < SUPPORTED_LANGUAGE_NAME_ARRAY.length; i++) {
            languageLocaleMap.put(SUPPORTED_LANGUAGE_NAME_ARRAY[i].toLowerCase(), LOCALE_ARRAY[i]);
            localeCodeToNameMap.put(LOCALE_ARRAY[i].getLanguage(), SUPPORTED_LANGUAGE_NAME_ARRAY[i]);
        }
    }

    public UserConfigurationServiceLocalImpl() {
        // Registers any EventBus-annotated subscriber methods of this instance.
        AnnotationProcessor.process(this);
    }

    public void setDao(UserConfigurationDAO dao) {
        this.dao = dao;
    }

    public void setBlockListDao(BlockListDAO blocklistDao) {
        this.blocklistDao = blocklistDao;
    }

    public UserConfiguration getPrimary() {
        log.debug("getPrimary called");
        return getUserConfiguration(0l);
    }

    @Deprecated
    public UserConfiguration getUserConfiguration(long userId) {
        log.debug("getUserConfiguration called for id " + userId);
        UserConfiguration userConfig = null;
        if (null == dao) {
            log.debug("Dao was null");
        }
        // Any row in the table means stored data is used, even when no row matches userId; only an
        // empty table returns the injected default, which is null if it was never set.
        if (dao.count() > 0) {
            log.debug("Finding id " + userId);
            userConfig = dao.find(userId);
            log.debug("Find returned userConfig = " + userConfig);
        } else {
            log.debug("Using defaultUserConfig");
            userConfig = defaultUserConfiguration;
            log.debug("Returning userConfig = " + userConfig);
        }
        return userConfig;
    }

    public void saveUserConfiguration(UserConfiguration config) {
        dao.merge(config);
    }

    public void setDefaultUserConfiguration(UserConfiguration defaultUserConfiguration) {
        this.defaultUserConfiguration = defaultUserConfiguration;
    }

    public void updateIdentities(UserConfiguration identityConfig) {
        dao.updateIdentities(identityConfig);
    }

    public void updateDirectories(UserConfiguration directoryConfig) {
        dao.updateDirectories(directoryConfig);
    }

    public void updateDownloadOptions(UserConfiguration downloadOptionsConfig) {
        dao.updateDownloadOptions(downloadOptionsConfig);
    }

    public List<BlockListEntry> getBlockList() {
        return getBlockListForUserId(0l);
    }

    public List<BlockListEntry> getBlockListForUserId(long userId) {
        return blocklistDao.getBlockListForUserId(userId);
    }

    public void overwriteBlockListForUserId(List<BlockListEntry> blockList, long userId) {
        blocklistDao.overwriteBlockListEntriesForUserId(blockList, userId);
        // Published only after the DAO write returns, carrying an array copy of the list; if the
        // write throws, no event goes out.
        EventMaster.get().publish(EventFactory.buildBlockListOverwrittenEvent(blockList
                .toArray(new BlockListEntry[blockList.size()])));
    }

    public void saveAdditionalBlockListEntry(BlockListEntry entry) {
        blocklistDao.saveAdditionalBlockListEntry(entry);
        EventMaster.get().publish(EventFactory.buildBlockListEntriesAddedEvent(entry));
    }

    public Locale getPersistedLocale() {
        // the persisted value is a language name, not a language code
        String language = dao.getPersistedLocaleLanguage();
        if (language == null) {
            // With nothing stored, the JVM default language is tried, e.g. "fr" maps to "French";
            // a language outside the six gives null and ends at Locale.US.
            language = localeCodeToNameMap.get(Locale.getDefault().getLanguage());
        }
        Locale locale = language == null ? null : languageLocaleMap.get(language.toLowerCase());
        return locale != null ? locale : Locale.US;
    }

    public void savePersistedLocale(Locale locale) {
        // Stores the language name for the locale's code; a locale outside the supported six
        // stores null, which getPersistedLocale later treats like no saved value.
        dao.savePersistedLocaleLanguage(localeCodeToNameMap.get(locale.getLanguage()));
    }

    public HashMap<String, Locale> getSupportedLanguages() {
        // Returns the shared static map itself, keyed by lower-case names.
        return languageLocaleMap;
    }

    public String getLanguageNameForLanguageCode(String localeLanguageCode) {
        return localeCodeToNameMap.get(localeLanguageCode);
    }

}
