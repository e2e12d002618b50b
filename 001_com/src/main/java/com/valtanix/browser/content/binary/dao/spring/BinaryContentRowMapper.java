package com.valtanix.browser.content.binary.dao.spring;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.binary.BinaryContent;
import com.valtanix.browser.content.binary.BinaryContentField;
import com.valtanix.browser.content.binary.dao.BinaryContentDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.BitSet;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * Simple row mapper for BinaryContent domain instances.
 *
 */
public class BinaryContentRowMapper implements ParameterizedRowMapper<BinaryContent>
{
  private BinaryContentDAO dao;

  public void setDao(BinaryContentDAO dao)
  {
    this.dao = dao;
  }

  /**
   * Builds one BinaryContent per row and ignores the row index. Column names come from
   * BinaryContentField, so they follow the persisted names.
   */
  public BinaryContent mapRow(final ResultSet rs, final int i)
       throws SQLException
  {
    final BinaryContent bc = new BinaryContent();
    // getLong, getInt and getBoolean give 0 or false for SQL NULL, so missing numeric columns map
    // to zero rather than null.
    bc.setId(rs.getLong(BinaryContentField.ID.getPersistenceName()));
    bc.setContentIdentifierHash(rs.getLong(BinaryContentField.CONTENT_IDENTIFIER_HASH.getPersistenceName()));
    bc.setName(rs.getString(BinaryContentField.NAME.getPersistenceName()));
    bc.setNewsgroupName(rs.getString(BinaryContentField.NEWSGROUP_NAME.getPersistenceName()));
    bc.setAuthor(rs.getString(BinaryContentField.AUTHOR.getPersistenceName()));
    bc.setPostedDate(rs.getTimestamp(BinaryContentField.POSTED_DATE.getPersistenceName()));

    // todo - do we need this in the list view?  or maybe we should only do this dynamically when asked to evaluate
    // the internals of the binary content?  For instance as part of the control panel view with the associated files?
    bc.setExpectedFiles(rs.getInt(BinaryContentField.EXPECTED_FILES.getPersistenceName()));
    // The driver must return this column as a BitSet, or the cast throws ClassCastException.
    bc.setFoundFiles((java.util.BitSet) rs.getObject(BinaryContentField.FOUND_FILES.getPersistenceName()));
    bc.setJunkScore(rs.getInt(BinaryContentField.JUNK_SCORE.getPersistenceName()));
    bc.setBytes(rs.getLong(BinaryContentField.BYTES.getPersistenceName()));

    // The type is stored as its persistent integer and mapped back through ContentType.
    bc.setType(ContentType.lookupByPersistentValue(rs.getInt(BinaryContentField.TYPE.getPersistenceName())));
    bc.setHasBeenRead(rs.getBoolean(BinaryContentField.HAS_BEEN_READ.getPersistenceName()));

    return bc;
  }


}
