package com.valtanix.browser.content.dao.spring;

import com.valtanix.common.filter.SearchFilter;

/**
 * Builds SQL conditions on table Message from a SearchFilter, with the values written into the SQL
 * (callers bind only their own parameters).
 */
public class QueryDaoHelper {

	public QueryDaoHelper() {
	}

	/**
	 * Returns "" for a null filter; otherwise one " and upper(subject) like '%KEYWORD%'" per
	 * keyword, the same match MessageSpringJdbcDAO.findByNewsgroupWithConditions binds, so a count
	 * and its page agree. Quotes are doubled; % and _ in a keyword act as LIKE wildcards.
	 */
	public String getMessageSearchFromGenericFilterString(SearchFilter filter) {
		StringBuilder query = new StringBuilder();
		if (filter != null && filter.getKeyWordFilterCondition().getKeywords() != null) {
			for (String keyword : filter.getKeyWordFilterCondition().getKeywords()) {
				query.append(" and upper(subject) like '%")
						.append(keyword.toUpperCase().replace("'", "''")).append("%' ");
			}
		}
		return query.toString();
	}
}
