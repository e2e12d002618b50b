/*
 * Event carrying a RAR file and the directory it was expanded into.
 */
package com.valtanix.browser.content.archive.event;

import com.valtanix.common.event.DetailSupplier;
import com.valtanix.common.event.EventSource;

import java.io.File;

public class RarExpandedEvent extends RarEvent implements DetailSupplier {
  private final File rarFile;
  private final File expandedDir;

  public RarExpandedEvent(EventSource source, File rarFile, File expandedDir) {
    super(source);
    this.rarFile = rarFile;
    this.expandedDir = expandedDir;
  }

  /**
   * Index 0 holds the RAR file name, 1 the directory name and 2 the directory's absolute path, so
   * neither file may be null.
   */
  public Object[] getDetailParameters() {
    return new Object[]{rarFile.getName(), expandedDir.getName(), expandedDir.getAbsolutePath()};
  }
}
