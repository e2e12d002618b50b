/*
 * Works out where a binary file belongs under the primary configuration's download directory,
 * which is built from the subject and newsgroup, and creates a FileDecoder that writes into the
 * canonical form of that directory. getStoragePath and getFileForBinaryFile reject a null file, a
 * blank file name, a blank newsgroup or a blank subject before building a path. getDefault returns
 * the download handler, and purgeFileClass picks a concrete subclass by file class and delegates
 * to its purge.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.common.progress.SimpleProgressTracker;

import java.io.File;
import java.io.IOException;

import javax.naming.OperationNotSupportedException;

import org.apache.commons.lang.StringUtils;

public abstract class FileSystemHandler 
{
    /**
     * Lets purgeFileClass pick which handler subclass does the purge.
     */
    public enum FILE_CLASS
    {
        CACHE,
        DOWNLOAD
    }
    /**
     * The name is placed inside the download dir's newsgroup/subject directory.
     */
    public String getStoragePath(BinaryFile binaryFile, String newsgroup, String subject)
    {
        if (binaryFile == null || StringUtils.isBlank(binaryFile.getName()))
        {
            throw new IllegalArgumentException("BinaryFile must not be null and name must not be blank.");
        }
        if (StringUtils.isBlank(newsgroup))
        {
            throw new IllegalArgumentException("newsgroupName may not be blank");
        }
        if (StringUtils.isBlank(subject))
        {
            throw new IllegalArgumentException("subject may not be blank");
        }

        // Subject is passed before newsgroup. The directory is not canonicalised here, so the
        // result can differ as a string from getFileForBinaryFile for the same file.
        return new File(CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getDownloadDir().buildDirectoryPathForSubjectAndNewsgroup(subject, newsgroup), binaryFile.getName()).getPath();
    }
    
    public boolean testFileExists(BinaryFile binaryFile, String newsgroup, String subject)
    {
        // The IllegalArgumentException from getStoragePath is thrown outside the try, so invalid
        // arguments still reach the caller.
        String path = getStoragePath(binaryFile, newsgroup, subject);
        // Any exception from the exists check leaves the result false.
        boolean fileExists = false;    
        try
        {
            File file = new File(path);
            fileExists = file.exists();
        }
        catch (Exception e)
        {

        }
            
        return fileExists;
    }
    
    public FileDecoder getFileDecoder(BinaryFile binaryFile, SimpleProgressTracker decodeTracker, String newsgroup, String subject) throws IOException
    {
        // No extra text file name is given. FileDecoder creates the directory with mkdirs on its
        // first write, so it need not exist yet.
        return new FileDecoder(binaryFile, getCanonicalStoragePath(newsgroup, subject), null, decodeTracker);
    }
    
    public static FileSystemHandler getDefault()
    {
        return new DownloadFileSystemHandlerImpl();
    }
    
    public void setStoragePath(BinaryFile binaryFile, String newsgroupName, String subject) throws IOException
    {
        // Unlike the getters, this does no blank checks on its arguments.
        binaryFile.setDecodedFilePath(binaryFile.calculateDecodedFilePath(CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getDownloadDir().buildDirectoryPathForSubjectAndNewsgroup(subject, newsgroupName)));
    }
    
    protected String getCanonicalStoragePath(String newsgroupName, String subject) throws IOException
    {
        String path = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getDownloadDir().buildDirectoryPathForSubjectAndNewsgroup(subject, newsgroupName);
        File dir = new File(path);
        // Canonicalising resolves "." and ".." segments and may throw IOException; the directory
        // does not have to exist.
        return dir.getCanonicalPath();
    }

    /*
     * RETURN THE FILE ASSOCIATED WITH A BINARY FILE.  THIS MIGHT NOT BE WHERE IT'S ACTUALLY SAVED DEPENDING ON HANDLING IMPLEMENTATIONS
     */
    public File getFileForBinaryFile(BinaryFile binaryFile, String newsgroupName, String subject) throws IOException
    {
        if (binaryFile == null || StringUtils.isBlank(binaryFile.getName()))
        {
            throw new IllegalArgumentException("BinaryFile must not be null and name must not be blank.");
        }
        if (StringUtils.isBlank(newsgroupName))
        {
            throw new IllegalArgumentException("newsgroupName may not be blank");
        }
        if (StringUtils.isBlank(subject))
        {
            throw new IllegalArgumentException("subject may not be blank");
        }
        
        File file = new File(getCanonicalStoragePath(newsgroupName, subject), binaryFile.getName());
        
        return file;
    }
    
    public static void purgeFileClass(FILE_CLASS fileClass, String spoolPath) throws OperationNotSupportedException
    {
        // Each call builds a new handler; a null fileClass throws NullPointerException at the
        // switch.
        switch (fileClass)
        {
            case CACHE:
                new CachedFileSystemHandlerImpl().purge(spoolPath);
                break;
            case DOWNLOAD:
                new DownloadFileSystemHandlerImpl().purge(spoolPath);
                break;
        }
    }
    
    protected abstract void purge(String spoolPath) throws OperationNotSupportedException; 
}
