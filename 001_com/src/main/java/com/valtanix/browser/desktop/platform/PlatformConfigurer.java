/*
 * A Spring placeholder configurer fed by a Platform: setPlatform publishes the platform's data,
 * download and temp paths as the placeholders ${dataDir}, ${downloadDir} and ${tempDir} for bean
 * definitions.
 */
package com.valtanix.browser.desktop.platform;

import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class PlatformConfigurer extends PropertyPlaceholderConfigurer {

    public static final String DATA_DIR_PARAM = "dataDir";
    public static final String DOWNLOAD_DIR_PARAM = "downloadDir";
    public static final String TEMP_DIR_PARAM = "tempDir";

    public PlatformConfigurer() {
    }

    public void setPlatform(Platform environment) {
        Properties props = new Properties();
        props.put(DATA_DIR_PARAM, environment.getDataDirPath());
        props.put(DOWNLOAD_DIR_PARAM, environment.getDownloadDirPath());
        props.put(TEMP_DIR_PARAM, environment.getTempDirPath());

        // Replaces any properties set earlier, so only these three placeholders come from this
        // call.
        setProperties(props);
    }
}
