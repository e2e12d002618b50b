/*
 * Turns one row of a message query into a new Message, reading each column by the persistence name
 * its MessageField gives, and hands every mapped message the TaskService set on this mapper.
 */
package com.valtanix.browser.content.text.dao.spring;

import com.valtanix.browser.content.text.Message;
import com.valtanix.browser.content.text.MessageField;
import com.valtanix.browser.task.TaskService;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * A {@link RowMapper} for {@link Message} instances.
 */
public class MessageRowMapper implements ParameterizedRowMapper<Message> {

	/**
	 * Set through setTaskService; until it is set, each mapped message receives null.
	 */
	private TaskService taskService;

	/**
	 * Reads every listed column, so the query must select all of them, including the age column
	 * that the DAO queries compute in the select rather than store. A column missing from the
	 * result set makes the ResultSet throw SQLException. rowNum is not used.
	 */
	public Message mapRow(final ResultSet rs, int rowNum) throws SQLException {
		Message message = new Message();
		message.setTaskService(taskService);
		message.setMessageId(rs.getString(MessageField.MESSAGE_ID.getPersistenceName()));
		message.setNewsgroupName(rs.getString(MessageField.NEWSGROUP_NAME.getPersistenceName()));
		message.setSubject(rs.getString(MessageField.SUBJECT.getPersistenceName()));
		message.setPostedDate(rs.getTimestamp(MessageField.POSTED_DATE.getPersistenceName()));
		message.setAuthor(rs.getString(MessageField.AUTHOR.getPersistenceName()));
		message.setAuthorEmail(rs.getString(MessageField.AUTHOR_EMAIL.getPersistenceName()));
		message.setAuthorName(rs.getString(MessageField.AUTHOR_NAME.getPersistenceName()));
		// Per JDBC, SQL NULL in a numeric or boolean column comes back as 0 or false, so a null
		// bytes, lines, flag, score, age or file count cannot be told apart from a real zero or
		// false.
		message.setBytes(rs.getLong(MessageField.BYTES.getPersistenceName()));
		message.setLines(rs.getInt(MessageField.LINES.getPersistenceName()));
		message.setHasBeenRead(rs.getBoolean(MessageField.HAS_BEEN_READ.getPersistenceName()));
		message.setParentAvailable(rs.getBoolean(MessageField.PARENT_AVAILABLE.getPersistenceName()));
		message.setJunkScore(rs.getInt(MessageField.JUNK_SCORE.getPersistenceName()));
		message.setContentAge(rs.getLong(MessageField.AGE_MINUTES.getPersistenceName()));
		message.setNumberOfFiles(rs.getInt(MessageField.EXPECTED_FILES.getPersistenceName()));
		message.setParentReference(rs.getString(MessageField.PARENT_REFERENCE.getPersistenceName()));
		return message;
	}

	public void setTaskService(TaskService taskService) {
		this.taskService = taskService;
	}
}
