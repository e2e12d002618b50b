/*
 * Writes binary parts one at a time or in batches, and reads back the parts of a file. Every write
 * leaves out parts that report themselves anonymous and logs them. Batch writes send the remaining
 * parts as one JDBC batch of named-parameter statements built from the parts' bean properties. A
 * data integrity violation there is logged rather than thrown.
 */
package com.valtanix.browser.content.binary.dao.spring;

import com.valtanix.browser.content.binary.BinaryPart;
import com.valtanix.browser.content.binary.dao.BinaryPartDAO;
import com.valtanix.common.dao.spring.SpringJdbcDAO;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;

/**
 * Spring jdbc implementation of the BinaryPart domain object DAO.
 *
 */
public class BinaryPartSpringJdbcDAO extends SpringJdbcDAO<BinaryPart, Long> implements BinaryPartDAO
{
  private static final Logger log = Logger.getLogger(BinaryPartSpringJdbcDAO.class);

  public BinaryPartSpringJdbcDAO()
  {
    super(null);
  }

  /**
   * @see com.valtanix.browser.content.binary.dao.BinaryPartDAO
   */
  public void merge(final BinaryPart part)
  {
    // Anonymous parts are logged and skipped; unlike files and content, parts draw no id from a
    // sequence.
    if (part.isAnonymous())
    {
      log.info("Not storing anonymous entity" + part);
      return;
    }
    (getSimpleJdbcTemplate()).update("merge into " + tableName + " (messageId, newsgroupName, partNum, postedDate, binaryFileId, bytes) " +
         "values (:messageId, :newsgroupName, :partNum, :postedDate, :binaryFileId, :bytes)", new BeanPropertySqlParameterSource(part));
  }

  /**
   * @see com.valtanix.browser.content.binary.dao.BinaryPartDAO
   */
  public void insert(final BinaryPart part)
  {
    if (part.isAnonymous())
    {
      log.info("Not storing anonymous entity" + part);
      return;
    }
    (getSimpleJdbcTemplate()).update("insert into " + tableName + " (messageId, newsgroupName, partNum, postedDate, binaryFileId, bytes) " +
         "values (:messageId, :newsgroupName, :partNum, :postedDate, :binaryFileId, :bytes)", new BeanPropertySqlParameterSource(part));
  }

  public void mergeBatch(List<BinaryPart> parts)
  {
    // Filtering comes first so the batch holds only storable parts; for example, three parts with
    // one anonymous give a batch of two statements.
    List<BinaryPart> validParts = new LinkedList<BinaryPart>();
    for (BinaryPart part : parts)
    {
      if (part.isAnonymous())
      {
        log.info("Not storing anonymous entity" + part);
      }
      else
      {
        validParts.add(part);
      }
    }

    try
    {
      // Each part becomes a bean-property parameter source, so :messageId and the other names are
      // read from its getters.
      SqlParameterSource[] batch = SqlParameterSourceUtils.createBatch(validParts.toArray());
      (getSimpleJdbcTemplate()).batchUpdate("merge into " + tableName + " (messageId, newsgroupName, partNum, postedDate, binaryFileId, bytes) " +
           "values (:messageId, :newsgroupName, :partNum, :postedDate, :binaryFileId, :bytes)", batch);
    }
    catch (DataIntegrityViolationException e)
    {
      // A data integrity violation is logged and swallowed, so the caller gets no error for the
      // batch; other exceptions still propagate.
      log.error("", e);
    }

  }

  public void insertBatch(List<BinaryPart> parts)
  {
    // Same filtering as mergeBatch: each anonymous part is logged and dropped.
    List<BinaryPart> validParts = new LinkedList<BinaryPart>();
    for (BinaryPart part : parts)
    {
      if (part.isAnonymous())
      {
        log.info("Not storing anonymous entity" + part);
      }
      else
      {
        validParts.add(part);
      }
    }

    try
    {

      SqlParameterSource[] batch = SqlParameterSourceUtils.createBatch(validParts.toArray());
      (getSimpleJdbcTemplate()).batchUpdate("insert into " + tableName + " (messageId, newsgroupName, partNum, postedDate, binaryFileId, bytes) " +
           "values (:messageId, :newsgroupName, :partNum, :postedDate, :binaryFileId, :bytes)", batch);
    }
    catch (DataIntegrityViolationException e)
    {
      // As in mergeBatch, only a data integrity violation, such as a duplicate key, is logged
      // instead of thrown.
      log.error("", e);
    }
  }

  public List<BinaryPart> getPartsForFile(long binaryFileId)
  {
    // Parts come back in whatever order the database returns them, since there is no ORDER BY on
    // partnum.
    return (getSimpleJdbcTemplate()).query
         ("select * from binarypart where binaryfileid=?", rowMapper, binaryFileId);
  }

}
