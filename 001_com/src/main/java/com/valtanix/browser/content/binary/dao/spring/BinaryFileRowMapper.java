/*
 * Builds a BinaryFile from one row of the file query joined with its associated text, reading
 * columns by name and turning the stored type number into a FileType.
 */
package com.valtanix.browser.content.binary.dao.spring;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.binary.BinaryFile;
import com.valtanix.browser.content.binary.FileType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.BitSet;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * Simple row mapper for BinaryFile domain instances.
 *
 */
public class BinaryFileRowMapper implements ParameterizedRowMapper<BinaryFile>
{
  public BinaryFile mapRow(final ResultSet rs, final int i)
       throws SQLException
  {
    final BinaryFile bf = new BinaryFile();
    bf.setId(rs.getLong("id"));

    bf.setBinaryContentId(rs.getLong("binaryContentId"));
    bf.setFileIdentifierHash(rs.getLong("fileIdentifierHash"));
    bf.setName(rs.getString("name"));
    bf.setDecodedFilePath(rs.getString("decodedFilePath"));
    bf.setExpectedParts(rs.getInt("expectedparts"));
    // foundparts is read as a stored object and cast directly, so the column must hold a BitSet or
    // null.
    bf.setFoundParts((BitSet) rs.getObject("foundparts"));
    bf.setBytes(rs.getLong("bytes"));
    bf.setType(FileType.lookupByPersistentValue(rs.getInt("type")));
    // text comes from the outer-joined text row and is null when a file has none; it becomes the
    // MESSAGE extra content.
    bf.setExtraContent(ContentType.MESSAGE, rs.getString("text"));

    return bf;
  }


}
