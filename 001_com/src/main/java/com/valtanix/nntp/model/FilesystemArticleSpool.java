/*
 * Keeps each article body as a file in one directory, named from the escaped key plus ".msg", and
 * hands out SpooledArticleBody objects over those files. Creating a body does not check for the
 * file, while lookup returns null when the file does not exist yet.
 */
package com.valtanix.nntp.model;

import com.valtanix.common.util.FilenameUtils;

import java.io.File;

public class FilesystemArticleSpool implements ArticleSpool {

    public static final String MESSAGE_SUFFIX = ".msg";

    private final File spoolDirectory;

    public FilesystemArticleSpool(File spoolDirectory) {
        this.spoolDirectory = spoolDirectory;
        // Creates the directory and any parents; an existing directory is left as it is.
        spoolDirectory.mkdirs();
    }

    public SpooledArticleBody createSpooledArticleBody(String key) {
        return new SpooledArticleBody(getSpooledArticleBodyFile(key));
    }

    public SpooledArticleBody getSpooledArticleBody(String key) {

        SpooledArticleBody body = null;
        File spooledArticleBodyFile = getSpooledArticleBodyFile(key);
        if (spooledArticleBodyFile.exists()) {
            body = new SpooledArticleBody(spooledArticleBodyFile);
        }
        return body;
    }

    public boolean hasSpooledArticle(String key)  {
        // True only when the key's file exists at the moment of the call.
        return getSpooledArticleBody(key) != null;
    }

    public void delete(String key) {
        File spooledArticleBodyFile = getSpooledArticleBodyFile(key);

        if (spooledArticleBodyFile != null && spooledArticleBodyFile.exists()) {
            spooledArticleBodyFile.delete();
        }
    }

    public File getSpooledArticleBodyFile(String key) {

        String fileName = FilenameUtils.escapeFilename(key) + MESSAGE_SUFFIX;
        return new File(this.spoolDirectory, fileName);
    }

    public File getSpoolDirectory() {
        return spoolDirectory;
    }
}
