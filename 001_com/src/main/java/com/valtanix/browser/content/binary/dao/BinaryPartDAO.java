/*
 * Persistence contract for binary parts, adding batch insert and merge and a lookup of every part
 * that belongs to one binary file.
 */
package com.valtanix.browser.content.binary.dao;

import com.valtanix.browser.content.binary.BinaryPart;
import com.valtanix.common.dao.DAO;

import java.util.List;

public interface BinaryPartDAO extends DAO<BinaryPart, Long>
{
  public void insertBatch(List<BinaryPart> parts);

  public void mergeBatch(List<BinaryPart> parts);

  public List<BinaryPart> getPartsForFile(long binaryFileId);
}
