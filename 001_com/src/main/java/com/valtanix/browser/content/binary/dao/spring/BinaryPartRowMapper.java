/*
 * Builds a BinaryPart from one binarypart row, copying its file id, message id, part number, byte
 * count and posting time by column name.
 */
package com.valtanix.browser.content.binary.dao.spring;

import com.valtanix.browser.content.binary.BinaryPart;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * Simple row mapper for BinaryPart domain instances.
 *
 */
public class BinaryPartRowMapper implements ParameterizedRowMapper<BinaryPart>
{
  public BinaryPart mapRow(final ResultSet rs, final int i)
       throws SQLException
  {
    final BinaryPart retval = new BinaryPart();
    // newsgroupName, which the part DAO writes, is not read back here.
    retval.setBinaryFileId(rs.getLong("binaryFileId"));
    retval.setMessageId(rs.getString("messageId"));
    retval.setPartNum(rs.getLong("partnum"));
    retval.setBytes(rs.getLong("bytes"));
    retval.setPostedDate(rs.getTimestamp("postedDate"));
    return retval;
  }


}
