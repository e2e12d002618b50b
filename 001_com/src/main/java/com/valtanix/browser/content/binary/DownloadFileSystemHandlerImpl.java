/*
 * Its purge always throws OperationNotSupportedException, so the download area cannot be purged
 * through this handler.
 */
package com.valtanix.browser.content.binary;

import javax.naming.OperationNotSupportedException;

public class DownloadFileSystemHandlerImpl extends FileSystemHandler {

  protected void purge(final String optionalFileTail) throws OperationNotSupportedException {
    throw new OperationNotSupportedException("Sorry, this operation is not supported for the download area at this time.");
  }


}
