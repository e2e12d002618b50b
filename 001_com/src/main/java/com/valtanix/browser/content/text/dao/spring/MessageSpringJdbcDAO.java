/*
 * Stores and queries Message rows and their side tables MessageHeader, MessageBody and
 * MessageAttachment through Spring's JDBC templates, using H2-style SQL such as MERGE INTO,
 * DATEDIFF and TABLE(...). Writing a message row is followed by parent-availability updates, which
 * set parentAvailable when a message's parent reference matches a stored message in the same
 * newsgroup or a binary part. Those update statements only ever set the flag to true. Read queries
 * add a computed age_minutes column and map rows with the inherited rowMapper, while body, headers
 * and attachments are loaded and saved by separate calls.
 */
package com.valtanix.browser.content.text.dao.spring;

import com.valtanix.browser.content.dao.spring.QueryDaoHelper;
import com.valtanix.browser.content.text.Message;
import com.valtanix.browser.content.text.MessageAttachment;
import com.valtanix.browser.content.text.MessageField;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.Preconditions;
import com.valtanix.common.dao.spring.SpringJdbcDAO;
import com.valtanix.common.filter.SearchFilter;
import com.valtanix.common.paging.Page;
import com.valtanix.common.sort.Sort;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;

public class MessageSpringJdbcDAO extends SpringJdbcDAO<Message, String> {

	private static final Logger log = Logger.getLogger(MessageSpringJdbcDAO.class);

	/**
	 * tableName and rowMapper used below are inherited from the base DAO, which receives every
	 * MessageField here.
	 */
	public MessageSpringJdbcDAO() {
		super(MessageField.values());
	}

	/**
	 * Marks the message's parent as available if the parent exists as a message in the same newsgroup
	 * or as a binary part with the parent's messageid, and marks all messages in the same newsgroup
	 * that reference this message as having an available parent.
	 */
	public void updateParentReferencesAfterMessageInsert(final Message message) {
		// Matches the row by messageId alone, but the EXISTS subquery ties the parent message to
		// the row's own newsgroup, while a binary part counts in any newsgroup. With a null
		// parentReference both comparisons are unknown in SQL, so the flag is left as stored.
		getSimpleJdbcTemplate().update(
				"update message m set parentavailable=true where messageId=? and (exists (select messageid from message m2 where m2.messageid=? and m2.newsgroupname=m.newsgroupname) or exists (select messageid from binarypart bp where bp.messageid=?))",
				message.getMessageId(), message.getParentReference(), message.getParentReference());
		// Flags the children of this message, that is, messages in the same newsgroup whose
		// parentReference is this message's id.
		getSimpleJdbcTemplate().update(
				"update message m set parentavailable=true where parentreference=? and newsgroupname=? ", message.getMessageId(), message.getNewsgroupName());

	}

	/**
	 * Marks messages of the newsgroup whose parent reference matches the messageid of a binary part
	 * as having an available parent.
	 */
	public void updateParentReferencesAfterBinaryBatchInsert(final String newsgroupName) {
		// Only rows still false are touched, so rerunning after every batch leaves already flagged
		// messages alone. The matching binary part may belong to any newsgroup.
		getSimpleJdbcTemplate().update(
				"update message m set parentavailable=true where parentAvailable=false and newsgroupname=? and " +
						" exists (select messageid from binarypart bp where bp.messageid=m.parentreference)",
				newsgroupName);
	}

	@Override
	public void insert(Message message) {
		// The reference is replaced on the caller's Message before binding. For example, a
		// 1200-character reference is stored as an empty string, and the warning records 1200.
		if(message.getParentReference()!=null && message.getParentReference().length()>1000) {
			log.warn("Setting parentReference to empty because length is > 1000.  Length is "+message.getParentReference().length());
			message.setParentReference("");
		}
		// Each :name placeholder is filled from the matching getter of the Message through
		// BeanPropertySqlParameterSource; age and expected-files values are not written.
		getSimpleJdbcTemplate()
				.update(
						new StringBuilder().append("insert into ").append(tableName).append(" (")
								.append("messageId").append(", newsgroupName").append(", subject")
								.append(", postedDate").append(", authorName").append(", authorEmail")
								.append(", bytes").append(", lines").append(", hasBeenRead")
								.append(", parentAvailable").append(", parentReference").append(", junkScore")
				                .append(", author")
								.append(") values (").append(":messageId").append(", :newsgroupName").append(
								", :subject").append(", :postedDate").append(", :authorName").append(
								", :authorEmail").append(", :bytes").append(", :lines").append(", :hasBeenRead")
								.append(", :parentAvailable").append(", :parentReference").append(", :junkScore")
				                .append(", :author")
								.append(")").toString(), new BeanPropertySqlParameterSource(message));
		// Must follow the insert, because the first parent update finds this message's row by id
		// and would flag nothing before the row exists.
		updateParentReferencesAfterMessageInsert(message);
	}

	@Override
	public void merge(Message message) {

		// MERGE INTO upserts by the table's key, so re-merging an existing message overwrites
		// every listed column, including hasBeenRead and parentAvailable taken from the bean.
		String sql = new StringBuilder().append("merge into ").append(tableName).append(" (")
							.append("messageId").append(", newsgroupName").append(", subject")
							.append(", postedDate").append(", authorName").append(", authorEmail")
							.append(", bytes").append(", lines").append(", hasBeenRead")
							.append(", parentAvailable").append(", parentReference").append(", junkScore")
							.append(", author")
							.append(") values (").append(":messageId").append(", :newsgroupName").append(
							", :subject").append(", :postedDate").append(", :authorName").append(
							", :authorEmail").append(", :bytes").append(", :lines").append(", :hasBeenRead")
							.append(", :parentAvailable").append(", :parentReference").append(", :junkScore")
							.append(", :author")
							.append(")").toString();

		getSimpleJdbcTemplate()
				.update(sql, new BeanPropertySqlParameterSource(message));

		// now add headers as well
		if(message.getHeaders() != null && !message.getHeaders().isEmpty()) {
			String sql2 = "merge into MessageHeader (messageId, newsgroupName, headerKey, headerValue) values (?, ?, ?, ?)";
			List<Object[]> params = new ArrayList<Object[]>();
			for(String key : message.getHeaders().keySet()) {
				params.add(new Object[] { message.getMessageId(), message.getNewsgroupName(), key, message.getHeaders().get(key) });
			}
			getSimpleJdbcTemplate().batchUpdate(sql2, params);
		}

		// As with insert, parent flags are refreshed only after the row exists.
		updateParentReferencesAfterMessageInsert(message);

	}

	public int countByNewsgroup(Newsgroup newsgroup) {
		// Counts every message of the newsgroup with no date or keyword condition, so it can
		// exceed the totals from findByNewsgroupWithConditions.
		return getSimpleJdbcTemplate().queryForInt("select count(*) from " + tableName + " where newsgroupName=?", newsgroup.getName());
	}

	public int countByNewsgroup(Newsgroup newsgroup, SearchFilter filter) {
		QueryDaoHelper queryHelper = new QueryDaoHelper();
		// Only the newsgroup name is bound, so the text QueryDaoHelper returns for the filter
		// cannot rely on extra ? placeholders.
		return getSimpleJdbcTemplate().queryForInt("select count(*) from " + tableName + " where newsgroupName=? " + queryHelper.getMessageSearchFromGenericFilterString(filter), newsgroup.getName());
	}

	public Message find(String messageId, String newsgroupName) {
		// age_minutes is the number of minutes from postedDate to now; a post from 90 minutes ago
		// maps with age 90. queryForObject throws EmptyResultDataAccessException when no row
		// matches rather than returning null.
		return getSimpleJdbcTemplate().queryForObject(
					"select *, datediff('minute', posteddate, current_timestamp()) age_minutes  from " + tableName + " t where t.messageId = ? and newsgroupname=?",
							rowMapper, messageId, newsgroupName);
	}

	public Page<Message> findByNewsgroup(Newsgroup newsgroup, int offset, int limit) {
		// The total comes from a separate count query, so it covers the whole newsgroup, not just
		// this page.
		int total = countByNewsgroup(newsgroup);
		// Newest first. limit and offset are inlined as integers, so offset 40 with limit 20
		// returns the 41st to 60th newest messages.
		String query =  "select *, datediff('minute', posteddate, current_timestamp()) age_minutes  from " + tableName
				+ " t where newsgroupName=? " + "order by postedDate DESC limit "+limit+" offset "+offset;
		log.info("find by Newsgroup query: "+query);
		log.info("time pre--query: "+System.currentTimeMillis());
		Page<Message> page =  new Page<Message>(getSimpleJdbcTemplate().query(query, rowMapper, newsgroup.getName()), offset, limit, total);
		log.info("time post-query: "+System.currentTimeMillis());
		return page;
	}

	public Page<Message> findByNewsgroupWithConditions(Newsgroup newsgroup, SearchFilter filter, Sort sort, int offset, int limit) {
		StringBuilder queryBuilder = new StringBuilder();
		StringBuilder countQueryBuilder = new StringBuilder();
		// Clause and parameters come from the same filter, with one ? per keyword plus the
		// newsgroup name, so both queries can share queryParameters. For keywords foo and bar the
		// parameters are [name, %FOO%, %BAR%].
		final String whereClause = getFilterString(filter);
		final Object[] queryParameters = getFilterQueryParameters(newsgroup, filter);

		queryBuilder.append("select *, datediff('minute', posteddate, current_timestamp()) age_minutes  from " + tableName
				+ " t where newsgroupName=? and postedDate>DATE '1980-01-01' ");
		queryBuilder.append(whereClause);

		countQueryBuilder.append("select count(*) from " + tableName + " t where newsgroupName=? and postedDate>DATE '1980-01-01' ");
		countQueryBuilder.append(whereClause);

		queryBuilder.append(" ORDER BY ");
		sort.appendToQueryStringBuilder(queryBuilder, "newsgroupName");
		queryBuilder.append(" limit ").append(limit).append(" offset ").append(offset);
		log.info("find by Newsgroup Conditional query: "+queryBuilder);
		log.info("find by Newsgroup Conditional count query: "+countQueryBuilder);
		log.info("time pre--count: "+System.currentTimeMillis());
		// The count runs as its own statement before the page query, so rows written in between
		// can make the count and the page disagree.
		int count = getSimpleJdbcTemplate().queryForInt(countQueryBuilder.toString(), queryParameters);
		log.info("time pre--query: "+System.currentTimeMillis());
		List<Message> matches = getSimpleJdbcTemplate().query(queryBuilder.toString(), rowMapper, queryParameters);
		log.info("time post-query: "+System.currentTimeMillis());
		return new Page<Message>(matches, offset, limit, count);
	}

	public void loadBody(Message m) {
		try {
			// The guard checks for any stored body in the newsgroup, not for this message. When
			// the newsgroup has none, the message is neither marked read nor given a body.
			if(getSimpleJdbcTemplate().queryForInt("select count(*) from messageBody where newsgroupName=?", m.getNewsgroupName())>0) {
				// loading the body marks the message as read
				getSimpleJdbcTemplate().update("update message set hasbeenread=true where messageId=? and newsgroupname=?", m.getMessageId(), m.getNewsgroupName());
				// The read flag is written to the database before the body query and is not
				// changed on the Message object. If this message has no body row, queryForObject
				// throws, and the catch below leaves it marked read without a body.
				m.setBodyFromDAO(getSimpleJdbcTemplate().queryForObject(
					"select body from MessageBody where messageId=? and newsgroupname=?",
							String.class, m.getMessageId(), m.getNewsgroupName()));
			} else {
				log.warn("no message bodies found for "+m.getNewsgroupName());
			}
		} catch(EmptyResultDataAccessException ex) {
			// no body stored for this message; log this fact and move on
			log.debug("No body found for message: " + m.getMessageId());
		}
	}

	public void loadHeaders(Message m) {
		Map<String, String> headers = new HashMap<String, String>();
		// Each row becomes one map entry, and with duplicate keys the row read last wins. The
		// message always receives a map, which is empty when no rows match.
		List<Map<String, Object>> headerList = getSimpleJdbcTemplate().queryForList("select headerkey, headervalue from MessageHeader where messageId=? and newsgroupname=?", m.getMessageId(), m.getNewsgroupName());
		for(Map<String, Object> header : headerList) {
			// TODO consider that some message headers can contain non-unique values....
			headers.put(header.get("headerkey").toString(), header.get("headervalue").toString());
		}
		m.setHeadersFromDAO(headers);
	}

	public void saveBody(Message m) {
		// MERGE replaces any stored body for the same message and newsgroup.
		getSimpleJdbcTemplate().update("merge into MessageBody (messageId, newsgroupname, body) values (?, ?, ?)", m.getMessageId(), m.getNewsgroupName(), m.getBody());
	}

	public void saveHeaders(Message m) {
		if(m.getHeaders() != null) {
			for(Map.Entry<String, String> entry : m.getHeaders().entrySet()) {
				// Uses a plain INSERT per entry with the value trimmed; a null header map saves
				// nothing.
				getSimpleJdbcTemplate().update("insert into MessageHeader (messageId, newsgroupname, headerKey, headerValue) values (?,?,?,?)",
						m.getMessageId(), m.getNewsgroupName(), entry.getKey(), entry.getValue().trim());
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void loadAttachments(Message m) {

		List<MessageAttachment> attachments = new Vector<MessageAttachment>();
		try {
			List<Map<String, Object>> attachmentList = getSimpleJdbcTemplate().queryForList("select * from MessageAttachment where messageId=? and newsgroupname=?", m.getMessageId(), m.getNewsgroupName());

			for(Map<String, Object> attachment : attachmentList) {
				MessageAttachment ma = new MessageAttachment();
				ma.setName((String) attachment.get("attachmentName"));
				ma.setAttachment((byte[]) attachment.get("attachment"));
				ma.setAttachmentFileLocation((String) attachment.get("attachmentFileLocation"));
				attachments.add(ma);
			}

			// With no attachment rows, the message keeps whatever attachments it already had.
			if(attachments.size() > 0) {
				m.setAttachments(attachments);
			}
		} catch(EmptyResultDataAccessException ex) {
			// nothing stored for this message; log this fact and move on
			log.debug("No body found for message: " + m.getMessageId());
		}

	}

	public void saveAttachments(Message m) {
		for(int i=0; i<m.getAttachments().size(); i++){
			// The list index is inlined as messageAttachmentSequence, so the third attachment is
			// merged with sequence 2, and re-saving a list overwrites rows by position.
			getSimpleJdbcTemplate().update("merge into MessageAttachment (messageId, newsgroupName, " +
				"messageAttachmentSequence, attachmentName, attachment, attachmentFileLocation)  values (?, ?, " +""+i+", ?,?,?)", m.getMessageId(), m.getNewsgroupName(), m.getAttachments().get(i).getName(),
						m.getAttachments().get(i).getAttachment(), m.getAttachments().get(i).getAttachmentFileLocation());
		}
	}

	/**
	 * Builds the subject keyword conditions appended to the message queries; every keyword must match.
	 */
	private String getFilterString(SearchFilter filter) {
		String filterString = new String();
		// A null filter yields an empty string, leaving only the newsgroup and date conditions.
		// Otherwise there is one condition per keyword, all joined with and.
		if(filter!=null) {
				for(int i=0;i<filter.getKeyWordFilterCondition().getKeywords().size();i++){

					// each keyword is bound as a parameter
					filterString += " and upper(subject) like ? ";
				}
		}

		return filterString;
	}

	/**
	 * Builds the bind values for the newsgroup name and the subject keyword conditions.
	 */
	private Object[] getFilterQueryParameters(Newsgroup newsgroup, SearchFilter filter) {
		List<Object> parameters = new ArrayList<Object>();
		// The newsgroup name comes first to match the first ? of the queries, followed by the
		// keywords in the same order as the conditions from getFilterString.
		parameters.add(newsgroup.getName());
		if(filter!=null) {
			for(int i=0;i<filter.getKeyWordFilterCondition().getKeywords().size();i++){
				// Keywords are upper-cased and wrapped in % so they match anywhere in
				// upper(subject). For example, linux becomes %LINUX% and matches the subject Re:
				// Linux tips.
				parameters.add("%" + filter.getKeyWordFilterCondition().getKeywords().get(i).toUpperCase() + "%");
			}
		}
		return parameters.toArray();
	}

	public void mergeOverviewBatch(List<Message> messages) {
		try {
			// Each message becomes a bean parameter source, giving one batch row per message bound
			// from its getters; author is not among the merged columns.
			SqlParameterSource[] parameters = SqlParameterSourceUtils.createBatch(messages.toArray());
			getSimpleJdbcTemplate().batchUpdate(
				new StringBuilder().append("merge into ").append(tableName).append(" (")
								.append("messageId").append(", newsgroupName").append(", subject")
								.append(", postedDate").append(", authorName").append(", authorEmail")
								.append(", bytes").append(", lines").append(", hasBeenRead")
								.append(", parentAvailable").append(", parentReference").append(", junkScore")
								.append(") values (").append(":messageId").append(", :newsgroupName").append(
								", :subject").append(", :postedDate").append(", :authorName").append(
								", :authorEmail").append(", :bytes").append(", :lines").append(", :hasBeenRead")
								.append(", :parentAvailable").append(", :parentReference").append(", :junkScore")
								.append(")").toString(),
			parameters);
		} catch(DataIntegrityViolationException ex) {
			// A constraint violation is logged and swallowed, so the caller gets no signal. Parent
			// flags are not refreshed by this method.
			log.error("", ex);
		}
	}

	public void updateParentAvailability(String newsgroupName) {
		// Flags every message still false whose parentReference names a message with that id in
		// the same newsgroup; binary parts are not considered here.
		getSimpleJdbcTemplate().update(
			"update message m1 set m1.parentavailable=true where parentavailable=false  and " +
			"parentreference is not null and exists (select m2.messageid from message m2 where m1.parentreference=m2.messageid and m1.newsgroupname=m2.newsgroupname)");
	}

	public Message findMessagePartOne(String subject, String newsgroupName) {
		Message m = null;
		log.info("looking for message "+subject);
		try {
			// subject is used as the LIKE pattern as given, so callers supply any wildcards. limit
			// 1 returns a single match when several exist, with no ordering to choose which.
			m = getSimpleJdbcTemplate().queryForObject(
					"select *, datediff('minute', posteddate, current_timestamp()) age_minutes " +
					 " from " + tableName + " t where t.subject like ? and newsgroupname=? limit 1 ", rowMapper, subject, newsgroupName);
		} catch(Exception e) {
			// Any failure, including no match, is logged and turns into a null result.
			log.warn("error in retrieving part one message: " + subject);
			e.printStackTrace();
		}

		return m;
	}

	public List<Message> getMessages(final Collection<String> messageIds, final String newsgroupName) {
		Preconditions.notNull(messageIds, "messageIds");
		Preconditions.notNull(newsgroupName, "newsgroupName");
		// An empty collection returns an empty list without touching the database.
		if(messageIds.isEmpty()) {
			return Collections.emptyList();
		}
		// A raw connection callback is used so the whole id collection can be bound as one array
		// parameter.
		List<Message> messages = (List<Message>) getJdbcTemplate().execute(new ConnectionCallback() {
			public Object doInConnection(Connection con) throws SQLException, DataAccessException {
				List<Message> toReturn = new ArrayList<Message>();
				// the requested ids are passed as an array and joined through H2's TABLE(...) function
				PreparedStatement statement = con.prepareStatement(
						"SELECT *, DATEDIFF('minute', posteddate, CURRENT_TIMESTAMP()) age_minutes " +
						"FROM Message,TABLE(X VARCHAR = ?) " +
		    		"WHERE X=Message.messageId " +
		    		"AND newsgroupName = ?"
				);
				try {
					// The ids go in as a String array that TABLE expands into rows joined on
					// messageId. Ids with no stored message in the newsgroup produce no row, and
					// with no ORDER BY the result order is not tied to the collection's order.
					statement.setObject(1, messageIds.toArray(new String[0]));
					statement.setString(2, newsgroupName);
					ResultSet rs = statement.executeQuery();
					// The result set and statement are closed in finally blocks, so they are
					// released even when execution or mapping throws.
					try {
						while(rs.next()) {
							toReturn.add(rowMapper.mapRow(rs, rs.getRow()));
						}
					} finally {
						rs.close();
					}
				} finally {
					statement.close();
				}
				if(log.isDebugEnabled()) {
					log.debug("Returning "+toReturn.size()+" of "+messageIds.size()+" requested messages");
				}
				return toReturn;
			}
		});
		return messages;

	}
}
