package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.UserConfiguration;

/**
 * Declaration of the IdentityPanelData class.
 *
 * @class IdentityPanelData
 */
public class IdentityPanelData
{
    ////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////
    
    /**
     * Returns the first user configuration.<br>
     * 
     * @return the first user configuration.
     */
    public static UserConfiguration getFirstUserConfiguration()
    {
        // May return null when no configuration is stored.
        return CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary();
    }

    /**
     * Updates the first user configuration.<br>
     * 
     * @param newFirstUserConfiguration the new configuration.
     */
    public static void updateFirstUserConfiguration(final UserConfiguration newFirstUserConfiguration)
    {   
        // Every identity save is written under user id 0.
        newFirstUserConfiguration.setUserId(0L);

        // Sends only identity data. Directory and download options are saved separately by
        // DownloadsPanelData.
        CoreServicesProviderImpl.get().getUserConfigurationService().updateIdentities(newFirstUserConfiguration);
    }
    
}
