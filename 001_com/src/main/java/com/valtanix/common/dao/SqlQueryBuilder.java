/*
 * Accumulates SQL text and its positional bind values side by side, so a caller can append
 * fragments and their parameters in step and then hand toString() and getParameters() to a JDBC
 * call.
 */
package com.valtanix.common.dao;

import java.util.LinkedList;
import java.util.List;

public class SqlQueryBuilder {

	private final StringBuilder queryStringBuilder = new StringBuilder();

	private final List<Object> parameters = new LinkedList<Object>();

	public SqlQueryBuilder append(String string) {
		queryStringBuilder.append(string);
		return this;
	}

	public SqlQueryBuilder append(int i) {
		queryStringBuilder.append(i);
		return this;
	}

	public SqlQueryBuilder addParameters(List<? extends Object> params) {
		parameters.addAll(params);
		return this;
	}

	public Object[] getParameters() {
		return parameters.toArray();
	}

	/**
	 * Exposes the live builder, so edits made through it change what toString() returns.
	 */
	public StringBuilder getQueryStringBuilder() {
		return queryStringBuilder;
	}

	@Override
	public String toString() {
		return queryStringBuilder.toString();
	}
}
