/*
 * Persistence contract for binary content records, adding header, last processed content and
 * primary message id operations to the generic DAO keyed by Long.
 */
package com.valtanix.browser.content.binary.dao;

import com.valtanix.browser.content.binary.BinaryContent;
import com.valtanix.browser.content.binary.dao.spring.IncompleteBinaryContentRecordException;
import com.valtanix.common.dao.DAO;

public interface BinaryContentDAO extends DAO<BinaryContent, Long>
{

  /**
   * The Spring JDBC implementation reports every failed lookup with this checked exception,
   * including a missing first part.
   */
  public String getPrimaryMessageIdForBinaryContent(BinaryContent binaryContent)
       throws IncompleteBinaryContentRecordException;

  public void loadHeaders(BinaryContent content);

  public void saveHeaders(BinaryContent content);
  
  public void saveLastProcessedContent(BinaryContent content);

  public void loadLastProcessedContent(BinaryContent content);

}
