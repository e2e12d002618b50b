package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.UserConfiguration;

/**
 * Declaration of the DownloadsPanelData class.
 *
 * @class DownloadsPanelData
 */
public class DownloadsPanelData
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
        // May return null. Both panels fall back when it does.
        return CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary();
    }

    /**
     * Updates the first user configuration.<br>
     * 
     * @param newFirstUserConfiguration the new configuration.
     */
    public static void updateFirstUserConfiguration(final UserConfiguration newFirstUserConfiguration)
    {
        // Every save is written under user id 0, whatever id the loaded configuration had.
        newFirstUserConfiguration.setUserId(0L);
        
        // One object feeds both updates: the directory fields first, then the download option
        // flags.
        CoreServicesProviderImpl.get().getUserConfigurationService().updateDirectories(newFirstUserConfiguration);
        
        CoreServicesProviderImpl.get().getUserConfigurationService().updateDownloadOptions(newFirstUserConfiguration);
    }
}
