/*
 * Purges the user's cache directory on a separate thread, removing either everything in it or only
 * entries whose names end with a given suffix. Nothing is deleted unless the configured cache path
 * exists and its text contains "cache". The caller returns at once while the deletion goes on in
 * the background.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.browser.CoreServicesProviderImpl;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.lang.StringUtils;

public class CachedFileSystemHandlerImpl extends FileSystemHandler {
  private static final String CACHE_MAGIC_KEY = "cache";

  /**
   * Read from the primary user configuration on each call, so a changed cache path takes effect on
   * the next purge.
   */
  private String getStoragePathRoot() {
    return CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getCacheDirPath();
  }

  protected void purge(final String optionalFileTail) {
    final String cacheDirName = getStoragePathRoot();
    final File cacheDirFile = new File(cacheDirName);
    if (cacheDirFile.exists() && cacheDirName.contains(CACHE_MAGIC_KEY)) {
      Thread daThread = new Thread(new Runnable() {

        // Deletes children before their parent, because File.delete does not remove a directory
        // that still has entries.
        private void deleteWithSubdirs(File f) {
          if (f.isDirectory()) {
            for (File file : f.listFiles()) {
              if (file.isDirectory()) {
                deleteWithSubdirs(file);
              }
              else {
                file.delete();
              }
            }
            f.delete();
          }
          else f.delete();

        }

        // dir is the directory being listed, so the filter passes every child, and a matched
        // directory is emptied and removed as a whole.
        private void deleteWithSubdirs(File f, final String optionalTail) {
          if (f.isDirectory()) {
            for (File file : f.listFiles(new FilenameFilter() {
              public boolean accept(final File dir, final String name) {
                return name.endsWith(optionalTail) || dir.isDirectory();
              }
            })) {
              deleteWithSubdirs(file, optionalTail);
            }
            f.delete();
          }
          else f.delete();
        }

         public void run() {
           // A blank suffix clears everything inside the cache directory but keeps the directory
           // itself.
           if (StringUtils.isBlank(optionalFileTail)) {
             for (File file : cacheDirFile.listFiles()) {
               deleteWithSubdirs(file);
             }

          }
           else {

             FilenameFilter list = new FilenameFilter() {
               public boolean accept(final File dir, final String name) {
                 return name.endsWith(optionalFileTail);
               }
             };
             for (File file : cacheDirFile.listFiles(list)) {
               deleteWithSubdirs(file, optionalFileTail);
             }

           }
         }
       }
      );

      // Not a daemon thread, so the JVM waits for the purge to finish before it exits.
      daThread.setDaemon(false);

      // The suffix ".tmp" gives a thread name like "Cache Purger-42-.tmp".
      daThread.setName(String.format("Cache Purger-%d-%s", daThread.getId(), optionalFileTail));
      daThread.start();
    }
  }
}
