/*
 * Persistence contract for binary file records keyed by Long: finding files by content id, by
 * identifier hash or by id, and writing a file's attached text and decoded path.
 */
package com.valtanix.browser.content.binary.dao;

import com.valtanix.browser.content.binary.BinaryFile;
import com.valtanix.common.dao.DAO;

import java.util.List;

public interface BinaryFileDAO extends DAO<BinaryFile, Long>
{

  public List<BinaryFile> getFilesForContent(long id);

  public List<BinaryFile> findByFileIdentifierHash(long fileIdentifierHash);

  public void saveAttachedBinaryFileText(BinaryFile binaryFile);
  
  public BinaryFile getBinaryFile(long binaryFileId);

  public void saveDecodedPathForBinaryFile(long binaryFileId, String decodedFilePath);
}
