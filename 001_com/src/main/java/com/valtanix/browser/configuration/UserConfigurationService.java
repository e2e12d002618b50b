/*
 * Declares the user configuration service: reading and saving per-user settings, per-user block
 * lists, and the persisted interface locale together with a fixed set of supported languages.
 */
package com.valtanix.browser.configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public interface UserConfigurationService {
    /**
     * Returns the primary user's configuration; the local implementation reads user id 0.
     */
    public UserConfiguration getPrimary();

    @Deprecated
    public UserConfiguration getUserConfiguration(long userId);

    public void saveUserConfiguration(UserConfiguration configuration);

    public void updateDirectories(UserConfiguration configuration);

    public void updateIdentities(UserConfiguration configuration);

    public void updateDownloadOptions(UserConfiguration configuration);

    public List<BlockListEntry> getBlockList();

    public List<BlockListEntry> getBlockListForUserId(long userId);

    public void overwriteBlockListForUserId(List<BlockListEntry> blockList, long userId);

    public void saveAdditionalBlockListEntry(BlockListEntry entry);

    public void savePersistedLocale(Locale locale);

    public Locale getPersistedLocale();

    /**
     * In the local implementation the keys are lower-case language names.
     */
    public HashMap<String, Locale> getSupportedLanguages();

    public String getLanguageNameForLanguageCode(String localeLanguageCode);
}
