/*
 * Reads and writes newsgroup rows and their overview ranges through Spring JDBC, and keeps the
 * last-updated time of the whole newsgroup list. Writes go through mergeBatch or updateBatch,
 * which prepare one statement per call inside a ConnectionCallback and re-execute it for each
 * newsgroup; insert and merge become one-element batches. Reads either load one newsgroup with its
 * ranges or return a Page built from a count query and a limit/offset query that share the same
 * bound parameters. The overview range mapper must be set through its setter before find is used.
 */
package com.valtanix.browser.newsgroup.dao.spring;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.NewsgroupField;
import com.valtanix.browser.newsgroup.OverviewRangeField;
import com.valtanix.browser.newsgroup.dao.NewsgroupDAO;
import com.valtanix.common.OverviewRange;
import com.valtanix.common.dao.spring.SpringJdbcDAO;
import com.valtanix.common.filter.KeyWordFilter;
import com.valtanix.common.paging.Page;
import com.valtanix.common.sort.Sort;
import com.valtanix.common.util.SQLUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class NewsgroupSpringJdbcDAO extends SpringJdbcDAO<Newsgroup, String> implements NewsgroupDAO {
	
	public NewsgroupSpringJdbcDAO() {
		super(NewsgroupField.values());
	}
	
	/**
	 * The logger for this class.
	 */
	public final static Logger log = Logger.getLogger(NewsgroupSpringJdbcDAO.class);
	/**
	 * The row mapper for overview ranges.
	 */
	protected OverviewRangeRowMapper overviewRangeRowMapper;

	/**
	 * Insert and merge share one path, a one-element mergeBatch, so inserting also replaces the
	 * newsgroup's stored overview ranges.
	 */
	public void insert(Newsgroup object) {
		merge(object);
	}
	
	public void merge(final Newsgroup newsgroup) {
		List<Newsgroup> newsgroups = new ArrayList<Newsgroup>(1);
		newsgroups.add(newsgroup);
		mergeBatch(newsgroups);
	}
	
	/**
	 * For each newsgroup in list order this deletes its stored ranges, merges its row, then
	 * inserts its current ranges, so the stored ranges end up equal to getOverviewRangeSet().
	 * Ranges dropped from the object are therefore dropped from the table, which updateBatch does
	 * not do. An empty list prepares the statements and writes nothing. The range set and each
	 * range's retrieved date are dereferenced, so neither may be null.
	 */
	public void mergeBatch(final List<Newsgroup> newsgroups) { 
		final String newsgroupInsertSql = SQLUtils.merge(Newsgroup.class.getSimpleName(),
				NewsgroupField.NAME, NewsgroupField.ARTICLE_COUNT_ESTIMATE, NewsgroupField.LOW_ARTICLE_INDEX,
				NewsgroupField.HIGH_ARTICLE_INDEX, NewsgroupField.LAST_UPDATED);
		final String overviewRangeInsertSql = SQLUtils.merge(OverviewRange.class.getSimpleName(),
				OverviewRangeField.NEWSGROUP_NAME, OverviewRangeField.START, OverviewRangeField.END, OverviewRangeField.RETRIEVED);
		final String overviewRangeDeleteSql = SQLUtils.delete(OverviewRange.class.getSimpleName(), OverviewRangeField.NEWSGROUP_NAME);
		// Execute the merge in a single connection, rather than a unique connection for each single newsgroup merge.
		new JdbcTemplate(getDataSource()).execute(new ConnectionCallback() {
			public Object doInConnection(Connection conn) throws SQLException, DataAccessException {
				// Delete the old overview ranges before inserting the current ones.
				PreparedStatement deleteStatement = conn.prepareStatement(overviewRangeDeleteSql);
				PreparedStatement lclOverviewRangeInsertStatement = conn.prepareStatement(overviewRangeInsertSql);
				PreparedStatement lclNewsgroupInsertStatement = conn.prepareStatement(newsgroupInsertSql);
				for (Newsgroup newsgroup : newsgroups) {
					// Deleting first keeps a re-merged newsgroup from keeping its old ranges
					// beside the new ones.
					deleteStatement.setString(1, newsgroup.getName());
					deleteStatement.executeUpdate();
					// Indexes 1 to 5 follow the order the five NewsgroupField values were passed
					// to SQLUtils.merge; changing one side means changing the other.
					lclNewsgroupInsertStatement.setString(1, newsgroup.getName());
					lclNewsgroupInsertStatement.setLong(2, newsgroup.getArticleCountEstimate());
					lclNewsgroupInsertStatement.setLong(3, newsgroup.getLowArticleIndex());
					lclNewsgroupInsertStatement.setLong(4, newsgroup.getHighArticleIndex());
					// A newsgroup with no lastUpdated is stamped with the current time, so this
					// column is never written as null here.
					lclNewsgroupInsertStatement.setTimestamp(5, new Timestamp(newsgroup.getLastUpdated() == null
							? System.currentTimeMillis() : newsgroup.getLastUpdated().getTime()));
					lclNewsgroupInsertStatement.executeUpdate();
					for (OverviewRange range : newsgroup.getOverviewRangeSet()) {
						lclOverviewRangeInsertStatement.setString(1, newsgroup.getName());
						lclOverviewRangeInsertStatement.setLong(2, range.getLowBound());
						lclOverviewRangeInsertStatement.setLong(3, range.getHighBound());
						lclOverviewRangeInsertStatement.setDate(4, new Date(range.getRetrieved().getTime()));
						lclOverviewRangeInsertStatement.executeUpdate();
					}
				}
				deleteStatement.close();
				lclOverviewRangeInsertStatement.close();
				lclNewsgroupInsertStatement.close();
				return null;
			}
		});
	}

	/**
	 * Writes the same five newsgroup columns as mergeBatch but never touches the OverviewRange
	 * table, so stored ranges stay as they were.
	 */
	public void updateBatch(final List<Newsgroup> newsgroups) {
		new JdbcTemplate(getDataSource()).execute(new ConnectionCallback() {
			public Object doInConnection(Connection conn) throws SQLException, DataAccessException {
				PreparedStatement statement = conn.prepareStatement(SQLUtils.merge(Newsgroup.class.getSimpleName(),
						NewsgroupField.NAME, NewsgroupField.ARTICLE_COUNT_ESTIMATE,  NewsgroupField.LOW_ARTICLE_INDEX,
						NewsgroupField.HIGH_ARTICLE_INDEX, NewsgroupField.LAST_UPDATED));
				for (Newsgroup newsgroup : newsgroups) {
					statement.setString(1, newsgroup.getName());
					statement.setLong(2, newsgroup.getArticleCountEstimate());
					statement.setLong(3, newsgroup.getLowArticleIndex());
					statement.setLong(4, newsgroup.getHighArticleIndex());
					statement.setTimestamp(5, new Timestamp(newsgroup.getLastUpdated() == null
							? System.currentTimeMillis() : newsgroup.getLastUpdated().getTime()));
					statement.executeUpdate();
				}
				statement.close();
				return null;
			}
		});
	}
	
	/**
	 * A null name returns null without a query; a name with no matching row also returns null.
	 */
	public Newsgroup find(String id) {
		final String newsgroupName = id;
		Newsgroup newsgroup = null;
		if (newsgroupName != null) {
			newsgroup = (Newsgroup) new JdbcTemplate(getDataSource()).execute(new ConnectionCallback() {
				public Object doInConnection(Connection conn) throws SQLException, DataAccessException {
					Newsgroup newsgroup = null;
					PreparedStatement statement = conn.prepareStatement("select * from "
							+ Newsgroup.class.getSimpleName() + " where name = ?");
					statement.setString(1, newsgroupName);
					ResultSet rs = statement.executeQuery();
					// Only the first matching row is mapped, and its statement is closed before
					// the range query is prepared.
					if (rs.next()) {
						newsgroup = (Newsgroup) rowMapper.mapRow(rs, 0);
						rs.close();
						statement.close();
						// Get all of the overview ranges for this newsgroup.
						PreparedStatement rangeStatement = conn.prepareStatement("select * from "
								+ OverviewRange.class.getSimpleName() + " where newsgroupName = ?"); 
						// Adds every stored range for this name to the newsgroup, passing row
						// numbers 0, 1, 2 to the mapper; a null overviewRangeRowMapper makes this
						// throw.
						rangeStatement.setString(1, newsgroupName);
						ResultSet rangeResultSet = rangeStatement.executeQuery();
						for (int i = 0; rangeResultSet.next(); i++) {
							newsgroup.addOverviewRange(overviewRangeRowMapper.mapRow(rangeResultSet, i));
						}
						rangeResultSet.close();
						rangeStatement.close();
					} else {
						rs.close();
						statement.close();
					}
					return newsgroup;
				}
			});
		}
		return newsgroup;
	}

	/**
	 * Runs a count over every match, for the page total, and a select ordered by sort and cut to
	 * limit rows from offset, both using one where clause and one parameter list. sort must be
	 * non-null since it is called unconditionally. Example: limit 20 and offset 40 return matches
	 * 41 to 60, while fullCount holds the number of all matches.
	 */
	public Page<Newsgroup> findAllWithConditions(KeyWordFilter filter, Sort sort,  int offset, int limit) {
		StringBuilder returnStringBuilder = new StringBuilder();
		StringBuilder countStringBuilder = new StringBuilder();
		List<Object> queryParams = new ArrayList<Object>();
		// Fills queryParams as a side effect, so it must run before either query reads
		// queryParams.
		String queryFilterString = getFilterString(filter, queryParams);
		returnStringBuilder.append("select * from").append(" ").append(tableName).append(" ").append("t").append(" ");
		returnStringBuilder.append(queryFilterString);
		countStringBuilder.append("select count(*) from").append(" ").append(tableName).append(" ").append("t").append(" ");
		countStringBuilder.append(queryFilterString);
		returnStringBuilder.append(" ORDER BY ");
		sort.appendToQueryStringBuilder(returnStringBuilder, null);
		returnStringBuilder.append(" ");
		returnStringBuilder.append("limit");
		returnStringBuilder.append(" ");
		returnStringBuilder.append(limit);
		returnStringBuilder.append(" "); 
		returnStringBuilder.append("offset");
		returnStringBuilder.append(" ");
		returnStringBuilder.append(offset);
		int fullCount = getSimpleJdbcTemplate().queryForInt(countStringBuilder.toString(), queryParams.toArray());
		List<Newsgroup> tempList = getSimpleJdbcTemplate().query(returnStringBuilder.toString(), rowMapper,
				queryParams.toArray());
		
		return new Page<Newsgroup>(tempList, offset, limit, fullCount);
	}
	
	/**
	 * Splits searchString on spaces and requires every piece in the name, joined with and; no
	 * upper() is applied here. Example: "comp lang" binds %comp% and %lang% to where name like ?
	 * and name like ?. A blank string gives no where clause, so every newsgroup is counted and
	 * paged; a null string makes the StringTokenizer constructor throw NullPointerException.
	 */
	public Page<Newsgroup> findBySubstring(String searchString, int offset, int limit) {
		StringTokenizer tokenizer = new StringTokenizer(searchString," ",false);
		boolean tokenFound = true;
		if (tokenizer.countTokens() < 1) {
			if (log.isDebugEnabled()) {
				log.debug("less than one token!");
			}
			tokenFound = false;
		}
		String query = new String();
		// Search tokens are bound as parameters rather than concatenated into the SQL.
		List<Object> queryParams = new ArrayList<Object>();
		if (tokenFound) {
			query += " where "+"name like ? ";
			queryParams.add("%"+tokenizer.nextToken()+"%");
		}
		while (tokenizer.hasMoreTokens()) {
			query += " and " + "name like ? ";
			queryParams.add("%"+tokenizer.nextToken()+"%");
		}
		
		int fullCount = getSimpleJdbcTemplate().queryForInt("select count(*) from "+tableName+query, queryParams.toArray());
		List<Newsgroup> tempList = getSimpleJdbcTemplate().query("select * from "+tableName+query+ " "
				+ " limit "+limit + " offset "+offset, rowMapper, queryParams.toArray()); 
		return new Page<Newsgroup>(tempList, offset, limit, fullCount);
	}
	
	/**
	 * Builds the where clause for the keyword filter and adds the bound keyword
	 * patterns to queryParams.
	 */
	private String getFilterString(KeyWordFilter keyWordFilter, List<Object> queryParams) {
		// Each keyword becomes upper(name) like ? with the keyword upper-cased and wrapped in %,
		// joined with and, so all keywords must match regardless of case. Example: comp and java
		// bind %COMP% and %JAVA%. A null filter returns an empty string, leaving the query without
		// a where clause.
		String returnString = new String();
		if (null != keyWordFilter) {
			returnString += "where ";
			for (int i=0;i<keyWordFilter.getKeyWordFilterCondition().getKeywords().size();i++) {
				returnString += " upper(name) like ? ";
				queryParams.add("%"+((String) keyWordFilter.getKeyWordFilterCondition().getKeywords().get(i)).toUpperCase() + "%");
				if ((i+1) < (keyWordFilter.getKeyWordFilterCondition().getKeywords().size())) {
					returnString += "and ";
				}
			}
		}
		// A filter with no keywords leaves a bare where, completed with 1 = 1 so the SQL stays
		// valid and matches every row.
		if (returnString.endsWith("where ")) {
			returnString += " 1 = 1";
		}
		return returnString;
	}

	/**
	 * Names referenced by the message, binarycontent or node tables; union drops duplicates, so
	 * each name appears once, in no requested order.
	 */
	public List<String> getNewsgroupNamesInCache() {
		return (List<String>)getSimpleJdbcTemplate().query(
				"select newsgroupname from message union select newsgroupname from binarycontent union select groupName from node",  
				new ParameterizedRowMapper<String>() {
					public String mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getString(1);		
					}
		});
	}
	
	/**
	 * Setter for row mapper.
	 * 
	 * @param overviewRangeRowMapper
	 */
	public void setOverviewRangeRowMapper(OverviewRangeRowMapper overviewRangeRowMapper) {
		// Must be called before find, which uses this mapper whenever the newsgroup exists.
		this.overviewRangeRowMapper = overviewRangeRowMapper;
	}
	
	/**
	 * Stores lastUpdated and returns the value stored before, or lastUpdated itself on the first
	 * call when no row exists. NewsgroupList is read as one row: the select takes the first row
	 * and the update has no where clause.
	 */
	public java.util.Date setNewsgroupListLastUpdated(final java.util.Date lastUpdated, final TimeZone relativeTimeZone) {
		return (java.util.Date) new JdbcTemplate(getDataSource()).execute(new ConnectionCallback() {
			public Object doInConnection(Connection conn) throws SQLException, DataAccessException {
				// Switching the calendar to GMT does not change getTimeInMillis, so the stored
				// Timestamp is the same instant as lastUpdated.
				Calendar calendar = Calendar.getInstance(relativeTimeZone);
				calendar.setTime(lastUpdated);
				calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
				Timestamp lastUpdatedDB = null;
				Statement newsgroupListInfoSelectStatement = conn.createStatement();
				ResultSet rs = newsgroupListInfoSelectStatement.executeQuery("select lastUpdated from NewsgroupList");
				PreparedStatement newsgroupListInfoInsertUpdateStatement = null;
				if (rs.next()) {
					lastUpdatedDB = rs.getTimestamp("lastUpdated");
					newsgroupListInfoInsertUpdateStatement = conn.prepareStatement("update NewsgroupList set lastUpdated = ?");
				} else {
					newsgroupListInfoInsertUpdateStatement = conn.prepareStatement("insert into NewsgroupList (lastUpdated) values (?)");
				}
				newsgroupListInfoInsertUpdateStatement.setTimestamp(1, new Timestamp(calendar.getTimeInMillis()));
				newsgroupListInfoInsertUpdateStatement.execute();
				rs.close();
				newsgroupListInfoInsertUpdateStatement.close();
				newsgroupListInfoSelectStatement.close();
				if (lastUpdatedDB != null) {
					// Set the date relative to the provided time zone.
					calendar.setTime(lastUpdatedDB);
					calendar.setTimeZone(relativeTimeZone);
					return calendar.getTime();
				}
				return lastUpdated;
			}
		});
	}
	
	/**
	 * Returns null until setNewsgroupListLastUpdated has inserted the row, otherwise the first
	 * row's value as a Timestamp.
	 */
	public java.util.Date getNewsgroupListLastUpdated() {
		return (java.util.Date) new JdbcTemplate(getDataSource()).execute(new ConnectionCallback() {
			public Object doInConnection(Connection conn) throws SQLException, DataAccessException {
				Timestamp lastUpdatedDB = null;
				Statement newsgroupListInfoSelectStatement = conn.createStatement();
				ResultSet rs = newsgroupListInfoSelectStatement.executeQuery("select lastUpdated from NewsgroupList");
				if (rs.next()) {
					lastUpdatedDB = rs.getTimestamp("lastUpdated");
				}
				rs.close();
				newsgroupListInfoSelectStatement.close();
				return lastUpdatedDB;
			}
		});
	}
}
