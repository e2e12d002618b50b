/*
 * Event reporting that a named file inside a RAR archive failed its CRC check.
 */
package com.valtanix.browser.content.archive.event;

import com.valtanix.common.event.DetailSupplier;
import com.valtanix.common.event.EventSource;

import java.io.File;

public class RarFailedCrcEvent extends RarEvent implements DetailSupplier {
    private final File rarFile;
    private final String filenameWithCrcFailure;

    public RarFailedCrcEvent(EventSource source, File rarFile, String filenameWithCrcFailure) {
        super(source);
        this.rarFile = rarFile;
        this.filenameWithCrcFailure = filenameWithCrcFailure;
    }

    /**
     * The order differs from the constructor's: index 0 is the failing file name and 1 is the RAR
     * file name, so both fields must be non-null.
     */
    public Object[] getDetailParameters() {
        return new Object[]{filenameWithCrcFailure, rarFile.getName()};
    }
}
