/*
 * Stores binary file rows and their optional attached text, which lives in a separate
 * binaryAssociatedText table keyed by file id. Writes draw an id from binaryfileidseq when one is
 * needed, then write the file row, then save or delete the text row so it follows the file's
 * MESSAGE extra content. Every read shares one outer-join query, so a file with no text still
 * comes back, with null text.
 */
package com.valtanix.browser.content.binary.dao.spring;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.binary.BinaryFile;
import com.valtanix.browser.content.binary.dao.BinaryFileDAO;
import com.valtanix.common.dao.spring.SpringJdbcDAO;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;

/**
 * Spring jdbc implementation for the BinaryFile domain object DAO.
 *
 */
public class BinaryFileSpringJdbcDAO extends SpringJdbcDAO<BinaryFile, Long> implements BinaryFileDAO
{
  private static final Logger log = Logger.getLogger(BinaryFileSpringJdbcDAO.class);

  /**
   * The left outer join keeps files that have no associated text; each finder appends its own
   * WHERE clause to this prefix.
   */
  private static final String BASE_SELECT = "SELECT f.*,t.* FROM binaryfile f LEFT OUTER JOIN binaryAssociatedText t ON(f.id = t.binaryFileID) ";

  public BinaryFileSpringJdbcDAO()
  {
    super(null);
  }

  
  /**
   * @see com.valtanix.browser.content.binary.dao.BinaryFileDAO
   */
  public void insert(final BinaryFile bf)
  {
    // Anonymous files are logged and not stored, and no id is drawn for them.
    if (bf.isAnonymous())
    {
      log.info("Not storing anonymous entity" + bf);
      return;
    }
    // The id must be set before the text is saved, because the text row is keyed by it.
    bf.setId(getSimpleJdbcTemplate().queryForLong("select nextval('binaryfileidseq')"));
    (getSimpleJdbcTemplate()).update("insert into " + tableName + " (id, binaryContentId, fileIdentifierHash, name, decodedFilePath, type, expectedParts, foundParts, bytes) " +
         "values (:id, :binaryContentId, :fileIdentifierHash, :name, :decodedFilePath, :type.persistentValue, :expectedParts, :foundParts, :bytes)",
         new BeanPropertySqlParameterSource(bf));
    // Text is written only when it is non-empty; null or an empty string leaves no text row.
    String bft = bf.getExtraContent(ContentType.MESSAGE);
    if (null != bft && bft.length() > 0)
    {
      saveAttachedBinaryFileText(bf);
    }
  }

  /**
   * @see com.valtanix.browser.content.binary.dao.BinaryFileDAO
   */
  public void merge(final BinaryFile bf)
  {
    if (bf.isAnonymous())
    {
      log.info("Not storing anonymous entity" + bf);
      return;
    }
    // A file that already has an id keeps it.
    if (null == bf.getId())
    {
      bf.setId((getSimpleJdbcTemplate()).queryForLong("select nextval('binaryfileidseq')"));
    }
    (getSimpleJdbcTemplate()).update("merge into " + tableName + " (id, binaryContentId, fileIdentifierHash, name, decodedFilePath, type, expectedParts, foundParts, bytes) " +
         "values (:id, :binaryContentId, :fileIdentifierHash, :name, :decodedFilePath, :type.persistentValue, :expectedParts, :foundParts, :bytes)",
         new BeanPropertySqlParameterSource(bf));
    String bft = bf.getExtraContent(ContentType.MESSAGE);
    if (null != bft && bft.length() > 0)
    {
      saveAttachedBinaryFileText(bf);
    }
    else
    {
      // Null or empty text removes any text row left by an earlier write, so later reads show null
      // text.
      deleteAttachedBinaryFileText(bf.getId());
    }
  }


  /**
   * @see com.valtanix.browser.content.binary.dao.BinaryFileDAO
   */
  public List<BinaryFile> getFilesForContent(long contentId)
  {
    return (getSimpleJdbcTemplate()).query
         (BASE_SELECT + " WHERE binarycontentid=?", rowMapper, contentId);
  }

  public List<BinaryFile> findByFileIdentifierHash(long fileIdentifierHash)
  {
    return (getSimpleJdbcTemplate()).query
         (BASE_SELECT + " WHERE fileIdentifierHash=?", rowMapper, fileIdentifierHash);
  }

  public void saveAttachedBinaryFileText(BinaryFile bf)
  {
    if (bf.isAnonymous())
    {
      log.info("Not storing anonymous entity" + bf);
      return;
    }
    // Writes the MESSAGE extra content under this file's id, so the id must already be set.
    getSimpleJdbcTemplate().update("merge into binaryAssociatedText (binaryFileID, text) values (?,?)", bf.getId(), bf.getExtraContent(ContentType.MESSAGE));
  }

  private void deleteAttachedBinaryFileText(long id)
  {
    getSimpleJdbcTemplate().update("DELETE FROM binaryAssociatedText WHERE binaryFileID=?", id);
  }

  public BinaryFile getBinaryFile(long id)
  {
    List<BinaryFile> files = (getSimpleJdbcTemplate()).query
         (BASE_SELECT + " WHERE id=?", rowMapper, id);
    // Returns the first matching row, or null when no file has that id.
    if (null != files && files.size() > 0)
    {
      return files.get(0);
    }
    return null;
  }

  public void saveDecodedPathForBinaryFile(long binaryFileId, String decodedFilePath)
  {
    // Only id and decodedFilePath are named, so no other column of the file is written.
    getSimpleJdbcTemplate().update("merge into binaryFile (id, decodedFilePath) values (?,?)", binaryFileId, decodedFilePath);
  }

}
