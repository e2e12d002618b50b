/*
 * Builds download directory paths under a configured base directory, adding a newsgroup level and
 * a sanitized subject level when the flags set at construction allow.
 * buildDirectoryPathForSubjectAndNewsgroup always returns an absolute path that ends with the
 * separator. buildSafeDirectoryNameFromSubject turns a subject into a single directory name, using
 * a static table of allowed characters that the static block fills once.
 */
package com.valtanix.browser.configuration;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class DownloadDirectoryImpl implements DownloadDirectory {
    
    private final String userConfiguredTarget;
    
    private final boolean downloadDirectoryPerSubject;
    private final boolean downloadDirectoryPerNewsgroup;
    
    /**
     * Indexed by char value; the table covers 0 to 65534, so char value 65535 falls outside it and
     * is handled by the catch in buildSafeDirectoryNameFromSubject.
     */
    private static final boolean[] validChars = new boolean[65535];
    private static final char REPLACEMENT_CHAR = '_';
    private static final int MAX_DIR_LENGTH = 150;
    
    static {
        // digits
        for (char c = '0'; c <= '9'; c++) {validChars[c] = true;}

        // upper-case letters
        for (char c = 'A'; c <= 'Z'; c++) {validChars[c] = true;}

        // lower-case letters
        for (char c = 'a'; c <= 'z'; c++) {validChars[c] = true;}

        // period
        validChars['.'] = true;

        // Besides digits, ASCII letters and the period, only underscore, space and hyphen pass
        // through.
        validChars[REPLACEMENT_CHAR] = true;
        validChars[' '] = true;
        validChars['-'] = true;

    }
    
    /**
     * Defaults to a newsgroup level and no subject level.
     */
    public DownloadDirectoryImpl(final String baseStorageDirectory) {
        this(baseStorageDirectory, false, true);
    }
    
    public DownloadDirectoryImpl(final String baseStorageDirectory, final boolean downloadDirectoryPerSubject, final boolean downloadDirectoryPerNewsgroup) {
        this.userConfiguredTarget = baseStorageDirectory;
        this.downloadDirectoryPerSubject = downloadDirectoryPerSubject;
        this.downloadDirectoryPerNewsgroup = downloadDirectoryPerNewsgroup;
    }

    public String buildDirectoryPathForSubjectAndNewsgroup(final String subject, final String newsgroupName) {
        
        // A blank base (null, empty or whitespace only) is a configuration error, so nothing is
        // built.
        if (StringUtils.isBlank(userConfiguredTarget)) {
            throw new IllegalArgumentException("This DownloadDirectory object was not configured correctly.  We do not have a target directory");
        }

        // Condition:  We have a userConfiguredTarget

        File targetDir = new File(userConfiguredTarget);

        // getAbsolutePath resolves a relative base against the working directory, so the result is
        // always absolute.
        StringBuilder storageFileDir = new StringBuilder(targetDir.getAbsolutePath());

        // 1. Make sure the base directory ends with a separator
        if (!storageFileDir.toString().endsWith(File.separator)) {
            storageFileDir.append(File.separator);
        }

        // 2. Add the newsgroup directory separator
        if (newsgroupName != null && downloadDirectoryPerNewsgroup) {
            // Separators and dot-only names in the newsgroup name are replaced so it stays one directory level.
            String safeNewsgroupName = newsgroupName.replace('/', REPLACEMENT_CHAR).replace('\\', REPLACEMENT_CHAR);
            // A newsgroup name of "." or ".." would point at the current or parent directory, so
            // its dots become "_" or "__".
            if (safeNewsgroupName.equals(".") || safeNewsgroupName.equals("..")) {
                safeNewsgroupName = safeNewsgroupName.replace('.', REPLACEMENT_CHAR);
            }
            // Example: base /data/dl and newsgroup alt.test give /data/dl/alt.test/ on a
            // Unix-style system.
            storageFileDir.append(safeNewsgroupName).append(File.separator);

        }

        // 3. Add the subject directory separator

        if (subject != null && downloadDirectoryPerSubject) {
            // Both the flag and a non-null subject are needed, and the subject is sanitized before
            // it is appended.
            storageFileDir.append(buildSafeDirectoryNameFromSubject(subject)).append(File.separator);
        }

        return storageFileDir.toString();

    }

    public static String buildSafeDirectoryNameFromSubject(String subject) {

        // Clip at 150 characters...
        if (subject.length() > MAX_DIR_LENGTH) {

            // Clipping happens before mapping, so at most 150 characters are produced.
            subject = subject.substring(0, MAX_DIR_LENGTH);
            
        }

        char[] safeSubjectCharArray = new char[subject.length()];

        int index = 0;

        for (char aChar : subject.toCharArray()) {

            // Try to inspect the character...
            // if it's valid, we add the char to the output
            // if it's not valid, we add REPLACEMENT_CHAR to the output
            try {

                // A char beyond the table throws ArrayIndexOutOfBoundsException, and the catch
                // turns it into the replacement character.
                if (validChars[aChar]) {

                    safeSubjectCharArray[index] = aChar;

                } else {

                    safeSubjectCharArray[index] = REPLACEMENT_CHAR;

                }


            } catch (Exception ex) {
                // if we fail somehow, we add REPLACEMENT_CHAR to the output
                safeSubjectCharArray[index] = REPLACEMENT_CHAR;
            } finally {

                // index advances in finally, so each input char fills exactly one slot whichever
                // branch ran.
                ++index;

            }

        }

        // trim drops leading and trailing spaces, so "  Re: a/b " becomes "Re_ a_b", and a subject
        // of only spaces yields an empty name.
        return new String(safeSubjectCharArray).trim();

    }
    
    public String getUserConfiguredTarget() {
        return userConfiguredTarget;
    }
    
    public boolean isDownloadDirectoryPerNewsgroup() {
        return downloadDirectoryPerNewsgroup;
    }

    public boolean isDownloadDirectoryPerSubject() {
        return downloadDirectoryPerSubject;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DownloadDirectory");
        sb.append('{');
        sb.append("userConfiguredTarget='").append(userConfiguredTarget).append('\'');
        sb.append(", downloadDirectoryPerSubject=").append(downloadDirectoryPerSubject);
        sb.append(", downloadDirectoryPerNewsgroup=").append(downloadDirectoryPerNewsgroup);
        sb.append('}');
        return sb.toString();
    }

    
}
