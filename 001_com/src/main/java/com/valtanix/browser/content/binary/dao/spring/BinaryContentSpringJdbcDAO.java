/*
 * Stores and reads binary content rows with Spring JDBC, along with their header rows and their
 * last processed file names. New ids come from a database sequence before the row is written.
 * Insert, merge and saveHeaders first log and drop entities that report themselves anonymous.
 * Headers and processed files live in their own tables keyed by binaryContentId, so they are
 * loaded onto a BinaryContent whose id is already set. Reads use the inherited row mapper and
 * table name.
 */
package com.valtanix.browser.content.binary.dao.spring;

import com.valtanix.browser.content.LastProcessedContent;
import com.valtanix.browser.content.binary.BinaryContent;
import com.valtanix.browser.content.binary.BinaryContentField;
import com.valtanix.browser.content.binary.dao.BinaryContentDAO;
import com.valtanix.common.dao.spring.SpringJdbcDAO;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;

/**
 * SpringJdbc-based DAO for BinaryContent domain instances.
 *
 */
public class BinaryContentSpringJdbcDAO extends SpringJdbcDAO<BinaryContent, Long> implements BinaryContentDAO
{
  private static final Logger log = Logger.getLogger(BinaryContentSpringJdbcDAO.class);

  public BinaryContentSpringJdbcDAO()
  {
    super(BinaryContentField.values());
  }

  /**
   * @see BinaryContentDAO
   */
  public void insert(final BinaryContent bc)
  {
    // Anonymous content is logged and skipped, and no sequence value is drawn for it.
    if (bc.isAnonymous())
    {
      log.info("Not storing anonymous entity" + bc);
      return;
    }
    // The next value of binarycontentidseq is stored on the entity, so the :id parameter below and
    // any later header rows share it.
    bc.setId(getSimpleJdbcTemplate().queryForLong("select nextval('binarycontentidseq')"));
    (getSimpleJdbcTemplate()).update("merge into " + tableName + " (id, contentIdentifierHash, name, type, newsgroupName, author, posteddate, junkscore, expectedFiles, foundFiles, bytes, hasBeenRead) " +
         "values (:id, :contentIdentifierHash, :name, :type.persistentValue, :newsgroupName, :author, :postedDate, :junkScore, :expectedFiles, :foundFiles, :bytes, :hasBeenRead)", new BeanPropertySqlParameterSource(bc));
    saveLastProcessedContent(bc);
  }

  /**
   * @see BinaryContentDAO
   */
  public void merge(final BinaryContent bc)
  {
    if (bc.isAnonymous())
    {
      log.info("Not storing anonymous entity" + bc);
      return;
    }
    // Only an entity without an id draws a sequence value; one that already has an id keeps it and
    // is merged under that id.
    if (null == bc.getId())
    {
      bc.setId(getSimpleJdbcTemplate().queryForLong("select nextval('binarycontentidseq')"));
    }
    (getSimpleJdbcTemplate()).update("merge into " + tableName + " (id, contentIdentifierHash, name, type, newsgroupName, author, posteddate, junkscore, expectedFiles, foundFiles, bytes, hasBeenRead) " +
         "values (:id, :contentIdentifierHash, :name, :type.persistentValue, :newsgroupName, :author, :postedDate, :junkScore, :expectedFiles, :foundFiles, :bytes, :hasBeenRead)", new BeanPropertySqlParameterSource(bc));
    saveLastProcessedContent(bc);
  }

  /**
   * @see BinaryContentDAO
   */
  public BinaryContent find(final Long id)
  {
    try
    {
      // Besides t.*, the query adds age_minutes, the minutes elapsed since posteddate, and repeats
      // some columns; the inherited row mapper builds the entity from the single row.
      return (getSimpleJdbcTemplate()).queryForObject("select t.*, datediff('minute', posteddate, current_timestamp()) age_minutes, type, bytes,expectedFiles, foundFiles from binarycontent t where id=?",
           rowMapper, id);
    }
    catch (EmptyResultDataAccessException e)
    {
      // When no row has that id, a warning is logged and the caller gets null instead of an
      // exception.
      log.warn(e);
    }
    return null;
  }

  public String getPrimaryMessageIdForBinaryContent(BinaryContent bc)
       throws IncompleteBinaryContentRecordException
  {
    // binarycontent -> binaryfile -> binarypart
    // need to join back to find the MID.
    String mid = null;
    try
    {
      // Picks the binaryfile with the lowest id under this content and returns the message id of
      // its part 1; for example, files 7 and 9 under content 3 give part 1 of file 7.
      mid =
           (getSimpleJdbcTemplate()).queryForObject("select messageid from binarypart where partnum=1 and " +
                "binaryfileid = (select min(id) from binaryfile where binarycontentid=?)", String.class, bc.getId());
    }
    catch (Exception e)
    {
      // Any failure becomes the checked exception, which carries no cause or message; this
      // includes no file, no part 1, or more than one matching row.
      throw new IncompleteBinaryContentRecordException();
    }
    return mid;
  }


  public void loadHeaders(BinaryContent bc)
  {
    // One row comes back per stored header, so bc must already have an id.
    final List<Map<String, Object>> headerData = (getSimpleJdbcTemplate()).queryForList("select headerkey, headervalue from BinaryContentHeader where binaryContentId=? ", bc.getId());
    final Map<String, String> headerMap = new HashMap<String, String>();
    for (Map<String, Object> map : headerData)
    {
      // Keys and values are turned into strings; when a key repeats, the value from the last row
      // returned wins.
      headerMap.put(map.get("headerkey").toString(), map.get("headervalue").toString());
    }
    // The whole collected map is handed to the entity in one call.
    bc.setHeadersFromDAO(headerMap);
  }

  public void saveHeaders(BinaryContent bc)
  {
    // Anonymous content gets no header rows.
    if (bc.isAnonymous())
    {
      log.info("Not storing anonymous entity" + bc);
      return;
    }
    // Null headers write nothing; otherwise each entry is its own insert with the value trimmed,
    // so " abc " is stored as "abc".
    if (null != bc.getHeaders())
    {
      for (Map.Entry<String, String> e : bc.getHeaders().entrySet())
      {
        (getSimpleJdbcTemplate()).update("insert into BinaryContentHeader (binaryContentId, headerKey, headerValue) values (?,?,?)", bc.getId(), e.getKey(), e.getValue().trim());
      }
    }
  }

  public void saveLastProcessedContent(BinaryContent lpc)
  {
    throw new IllegalStateException("BinaryContent?  Die! Die! Die!");
  }

  public void loadLastProcessedContent(BinaryContent bc)
  {
    // Reads the file names recorded for this content id.
    List<Map<String, Object>> processedFileData = getSimpleJdbcTemplate().queryForList("select filename from LastProcessedContent where binaryContentId = ?", bc.getId());
    // The entity's last processed content is set only when rows exist; otherwise it is left as it
    // was and the miss is logged at debug level.
    if (processedFileData != null && !processedFileData.isEmpty())
    {
      Set<File> processedFiles = new HashSet<File>();
      for (Map<String, Object> processedFile : processedFileData)
      {
        // Each filename becomes a File in a set, so a repeated name collapses to one entry.
        processedFiles.add(new File((String) processedFile.get("filename")));
      }
      bc.setLastProcessedContent(new LastProcessedContent(bc.getId(), processedFiles));
    }
    else
    {
      log.debug("Did not find any processed content for " + bc.getId());
    }
  }

}
