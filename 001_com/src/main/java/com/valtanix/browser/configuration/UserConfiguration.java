/*
 * Holds one user's settings as plain fields with getters and setters, plus paths derived from a
 * Platform. The log and temporary paths are filled lazily: when unset or blank, the getter copies
 * the platform's value into the field. The spool and binary header paths are built from the
 * temporary path. The DownloadDirectory is also built lazily from the platform's download
 * directory unless one was set. File getters wrap these paths, and only getCacheDir creates a
 * directory.
 */
package com.valtanix.browser.configuration;

import com.valtanix.browser.desktop.platform.Platform;
import com.valtanix.browser.desktop.platform.PlatformProvider;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The configuration of this application happens primarily through very simple bean methods.  Since this configuration
 * isn't very complicated, these are getters and setters.  Unset paths fall back to the values of the platform.
 */
public class UserConfiguration {

    private static final Logger log = Logger.getLogger(UserConfiguration.class);

    private Long userId;
    private String temporaryFileRootPath;
    private String logDirPath;
    private String userName, userEmail;
    /**
     * transient keeps the platform out of Java serialization. The log and temp getters skip the
     * fallback when platform is null, but the cache and download getters use it directly, so they
     * need a non-null platform.
     */
    private final transient Platform platform;
    private boolean recoverFilesAfterDownload;
    private boolean autoUnpackRar;
    private int preferredFontDelta;
    private boolean deleteRarPartsAfterDecode;

    private DownloadDirectory downloadDir;

    public static final String SPOOL_ADD = "spool";
    public static final String BIN_HEADER_ADD = "binheader";

    public UserConfiguration() {

        this(PlatformProvider.getPlatform());

    }

    public UserConfiguration(Platform platform) {

        this.platform = platform;

        // New configurations unpack RAR files and recover files by default, and keep RAR parts
        // after decoding.
        this.autoUnpackRar = true;
        this.recoverFilesAfterDownload = true;
        this.deleteRarPartsAfterDecode = false;

    }

    public String getLogDirPath() {

        // Blank includes whitespace only; once the platform value has been copied into the field,
        // the platform is not asked again until the field is blank again.
        if ((StringUtils.isBlank(logDirPath)) && platform != null) {

            logDirPath = platform.getLogDirPath();

        }

        return logDirPath;

    }

    public File getLogDir() {

        // If the path is still null, the File constructor throws NullPointerException.
        return new File(getLogDirPath());

    }

    
    /** gets a file representing where we store binary headers mid-download.
     * The directory is not created here.
     */
    public File getBinaryHeaderDir(){
        return new File(getBinaryHeaderDirPath());

    }

    public void setLogDirPath(String logDirPath) {

        this.logDirPath = logDirPath;

    }

    public String getBinaryHeaderDirPath(){
        // Example: a temporary root of /tmp/app gives /tmp/app/binheader on a Unix-style system.
        return String.format("%s%s%s", getTemporaryFileRootPath(), File.separatorChar, BIN_HEADER_ADD); 
    }
    
    
    
    public File getSpoolDir(){
        return new File(getSpoolDirPath());
    }
    
    public String getSpoolDirPath(){
        // Built the same way as the binary header path, but with the spool suffix.
        return String.format("%s%s%s", getTemporaryFileRootPath(), File.separatorChar, SPOOL_ADD);
    }
    
    public String getCacheDirPath() {
    	// Points at the same location as getCacheDir, but nothing is checked or created here.
    	return new File(platform.getDataDirPath(), "cache").getPath();
    }
  
    
    
    /**
     * Returns the cache directory, creating it if needed, or null if the path exists but is not a directory.
     */
    public File getCacheDir() {

        final File directory = new File(platform.getDataDirPath(), "cache");

        if (!directory.exists()) {

            // mkdirs also creates any missing parent directories.
            directory.mkdirs();

        } else if (!directory.isDirectory()) {

        	// Return null rather than fail, so the thumbnail display can go on without a cache.
        	
            log.error(String.format("Thumbnail directory (%s) exists, but is not a directory!", directory.toString()));
        	return (null);

        }

        return directory;

    }

    
    public DownloadDirectory getDownloadDir() {
        // Built once and then cached; the default object has a newsgroup level and no subject
        // level.
        if (downloadDir == null) {
            this.downloadDir = new DownloadDirectoryImpl(platform.getDownloadDirPath());
        }
        return downloadDir;
    }

    /**
     * A DownloadDirectory set here overrides the default one built from the platform's download directory.
     */
    public void setDownloadDir(DownloadDirectory downloadDir) {
        // Passing null makes the next getDownloadDir call rebuild the default.
        this.downloadDir = downloadDir;
    }

    public String getDownloadDirPath() {
        // Like the two flag getters below, this reads through getDownloadDir, so the first call
        // may build the default object.
        return getDownloadDir().getUserConfiguredTarget();
    }

    public boolean isDirectoryPerSubject() {
        return getDownloadDir().isDownloadDirectoryPerSubject();
    }

    
    public boolean isDirectoryPerNewsgroup() {
        return getDownloadDir().isDownloadDirectoryPerNewsgroup();
    }

    public String getTemporaryFileRootPath() {

        // Same lazy fallback as getLogDirPath, here to the platform's temp directory; the spool
        // and binary header paths depend on this value.
        if ((StringUtils.isBlank(temporaryFileRootPath)) && platform != null) {

            temporaryFileRootPath = platform.getTempDirPath();

        }

        return temporaryFileRootPath;

    }
    
    public File getTemporaryFileRootDir(){
        return new File(getTemporaryFileRootPath());
    }

    public void setTemporaryFileRootPath(String temporaryFileRootPath) {

        // Setting a blank value makes the next getter fall back to the platform again.
        this.temporaryFileRootPath = temporaryFileRootPath;

    }

    public Long getUserId() {

        return userId;

    }

    public void setUserId(Long userId) {

        this.userId = userId;

    }

    public String getUserName() {

        return userName;

    }

    public void setUserName(String userName) {

        this.userName = userName;

    }

    public String getUserEmail() {

        return userEmail;

    }

    public void setUserEmail(String userEmail) {

        this.userEmail = userEmail;

    }

    public boolean isRecoverFilesAfterDownload() {
        return recoverFilesAfterDownload;
    }

    public void setRecoverFilesAfterDownload(boolean recoverFilesAfterDownload) {
        this.recoverFilesAfterDownload = recoverFilesAfterDownload;
    }

    public boolean isAutoUnpackRar() {
        return autoUnpackRar;
    }

    public void setAutoUnpackRar(boolean autoUnpackRar) {
        this.autoUnpackRar = autoUnpackRar;
    }

    public int getPreferredFontDelta() {
        return preferredFontDelta;
    }

    public void setPreferredFontDelta(int preferredFontDelta) {
        this.preferredFontDelta = preferredFontDelta;
    }

    public boolean isDeleteRarPartsAfterDecode() {
        return deleteRarPartsAfterDecode;
    }

    public void setDeleteRarPartsAfterDecode(boolean deleteRarPartsAfterDecode) {
        this.deleteRarPartsAfterDecode = deleteRarPartsAfterDecode;
    }

    public String toString() {

        final StringBuilder sb = new StringBuilder();

        sb.append("UserConfiguration");
        // Fields are printed as stored, so the lazily filled paths and the download directory show
        // null until a getter has filled them.
        sb.append("(userId=").append(userId);
        sb.append(", temporaryFileRootPath='").append(temporaryFileRootPath).append('\'');
        sb.append(", logDirPath='").append(logDirPath).append('\'');
        sb.append(", userName='").append(userName).append('\'');
        sb.append(", userEmail='").append(userEmail).append('\'');
        sb.append(", platform=").append(platform);
        sb.append(", recoverFilesAfterDownload=").append(recoverFilesAfterDownload);
        sb.append(", autoUnpackRar=").append(autoUnpackRar);
        sb.append(", preferredFontDelta=").append(preferredFontDelta);
        sb.append(", deleteRarPartsAfterDecode=").append(deleteRarPartsAfterDecode);
        sb.append(", downloadDir=").append(downloadDir);
        sb.append(')');

        return sb.toString();

    }

    
}
