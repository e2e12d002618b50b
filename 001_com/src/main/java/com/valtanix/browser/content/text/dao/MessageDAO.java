/*
 * Declares the persistence operations for Message records keyed by a String id, on top of the
 * generic DAO. It covers counting and paging a newsgroup's messages, optionally filtered and
 * sorted, and finding messages by id, by subject or in bulk. A message's body, headers and
 * attachments are loaded and saved separately from its row. Overview rows can be merged in
 * batches, and the flags recording whether a message's parent is available are refreshed per
 * newsgroup.
 */
package com.valtanix.browser.content.text.dao;

import com.valtanix.browser.content.text.Message;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.dao.DAO;
import com.valtanix.common.filter.SearchFilter;
import com.valtanix.common.paging.Page;
import com.valtanix.common.sort.Sort;

import java.util.Collection;
import java.util.List;

public interface MessageDAO extends DAO<Message, String> {

	int countByNewsgroup(Newsgroup newsgroup);

	public int countByNewsgroup(Newsgroup newsgroup, SearchFilter filter);

	Page<Message> findByNewsgroup(Newsgroup newsgroup, int requestStartIndex, int requestedNumberToReturn);

	public void loadBody(Message message);
	public void saveBody(Message message);

	public void loadHeaders(Message message);
	public void saveHeaders(Message message);

	public void loadAttachments(Message message);
	public void saveAttachments(Message message);

	Page<Message> findByNewsgroupWithConditions(Newsgroup newsgroup, SearchFilter filter, Sort sort, int offset, int limit);

	public void mergeOverviewBatch(List<Message> messages);

	public void updateParentAvailability(String newsgroupName);

	public Message find(String messageId, String newsgroupName);

	public Message findMessagePartOne(String subject, String newsgroupName);

	public void updateParentReferencesAfterBinaryBatchInsert(String newsgroupName);

	/**
	 * Get a list of messages from the specified set of message ids in an optimized fashion.
	 * Messages that are not in the database are ignored.
	 */
	public List<Message> getMessages(Collection<String> messageIds, String newsgroupName);

}
