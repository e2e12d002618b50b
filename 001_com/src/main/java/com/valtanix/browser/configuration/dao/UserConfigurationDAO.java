/*
 * Declares configuration storage: whole-row writes from the generic DAO, partial updates for three
 * groups of settings, and a single persisted language value.
 */
package com.valtanix.browser.configuration.dao;

import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.common.dao.DAO;

public interface UserConfigurationDAO extends DAO<UserConfiguration, Long> {
    public void updateIdentities(UserConfiguration userConfiguration);

    public void updateDirectories(UserConfiguration userConfiguration);

    public void updateDownloadOptions(UserConfiguration userConfiguration);

    public String getPersistedLocaleLanguage();

    public void savePersistedLocaleLanguage(String localeLanguageCode);
}
