/*
 * Asks FileSystemHandler to purge cache-class files matching the thumbnail suffix, logging an
 * unsupported-operation failure instead of passing it on.
 */
package com.valtanix.browser.desktop.util;

import com.valtanix.browser.content.binary.FileSystemHandler;

import javax.naming.OperationNotSupportedException;

import org.apache.log4j.Logger;

/**
 * Utility class to work with thumbnails.
 * 
 */
public class ThumbnailUtils
{
    private static final Logger log = Logger.getLogger(ThumbnailUtils.class);
    private static final String THUMB_PNG = "-thumb.png"; //$NON-NLS-1$

    public static void purgeThumbnails()
    {
        try {
            FileSystemHandler.purgeFileClass(FileSystemHandler.FILE_CLASS.CACHE, THUMB_PNG);
        } catch (OperationNotSupportedException e) {
            log.error("Failed to remove the thumbnails because the underlying operation is not currently supported", e); //$NON-NLS-1$
        }
    }
}
