package com.valtanix.browser.content.dao.spring;

import com.valtanix.browser.content.Content;
import com.valtanix.browser.content.dao.ContentDAO;
import com.valtanix.common.paging.Page;

import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

/**
 * Drops the content cached from the news server: the message tables (Message, MessageHeader,
 * MessageBody, MessageAttachment), the binary tables (BinaryContent and its headers, processed
 * files, files, associated text and parts) and the OverviewRange rows that record which article
 * ranges were fetched, so a cleared group is fetched again. Nodes and sampled data are cleared by
 * their own DAOs. Content spans several tables, so the single-record DAO methods are not offered.
 */
public class ContentSpringJdbcDAO extends SimpleJdbcDaoSupport implements ContentDAO {

	private static final String CONTENT_IDS = "select id from BinaryContent where newsgroupName = ?";
	private static final String FILE_IDS = "select id from BinaryFile where binaryContentId in (" + CONTENT_IDS + ")";

	/**
	 * Children before parents, each statement taking the newsgroup name once.
	 */
	private static final String[] GROUP_DELETES = {
		"delete from MessageHeader where newsgroupName = ?",
		"delete from MessageBody where newsgroupName = ?",
		"delete from MessageAttachment where newsgroupName = ?",
		"delete from Message where newsgroupName = ?",
		"delete from binaryAssociatedText where binaryFileID in (" + FILE_IDS + ")",
		"delete from BinaryPart where newsgroupName = ?",
		"delete from BinaryFile where binaryContentId in (" + CONTENT_IDS + ")",
		"delete from BinaryContentHeader where binaryContentId in (" + CONTENT_IDS + ")",
		"delete from LastProcessedContent where binaryContentId in (" + CONTENT_IDS + ")",
		"delete from BinaryContent where newsgroupName = ?",
		"delete from OverviewRange where newsgroupName = ?"
	};

	private static final String[] TABLES = {
		"MessageHeader", "MessageBody", "MessageAttachment", "Message",
		"binaryAssociatedText", "BinaryPart", "BinaryFile", "BinaryContentHeader", "LastProcessedContent", "BinaryContent",
		"OverviewRange"
	};

	public void clearCacheForNewsgroup(String newsgroupName) {
		for (String sql : GROUP_DELETES) {
			getSimpleJdbcTemplate().update(sql, newsgroupName);
		}
	}

	public void clearCache() {
		for (String table : TABLES) {
			getSimpleJdbcTemplate().update("delete from " + table);
		}
	}

	public void clear() {
		clearCache();
	}

	public void insert(Content record) {
		throw new UnsupportedOperationException();
	}

	public void update(Content record) {
		throw new UnsupportedOperationException();
	}

	public void delete(Content record) {
		throw new UnsupportedOperationException();
	}

	public void merge(Content record) {
		throw new UnsupportedOperationException();
	}

	public Content find(Long id) {
		throw new UnsupportedOperationException();
	}

	public int count() {
		throw new UnsupportedOperationException();
	}

	public Page<Content> findAll(int offset, int limit) {
		throw new UnsupportedOperationException();
	}
}
