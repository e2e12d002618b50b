/*
 * Maps each stored Newsgroup property to its persistence name, the SQL type it is stored as, and a
 * getter that reads its value from a Newsgroup. The name field serves as the identifier for every
 * constant, matching Newsgroup's use of the name as its key.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.dao.spring.TypedField;

import java.sql.Types;
import java.text.DateFormat;

/**
 * Fields associated with a {@link Newsgroup} object
 */
public enum NewsgroupField implements TypedField<Newsgroup> {
	NAME("name") {
		@Override
		public Object getValue(Newsgroup entry) {
			return entry.getName();
		}

		public int getSqlType() {
			return Types.VARCHAR;
		}
	},

	ARTICLE_COUNT_ESTIMATE("articleCountEstimate") {
		@Override
		public Object getValue(Newsgroup entry) {
			return entry.getArticleCountEstimate();
		}

		public int getSqlType() {
			return Types.BIGINT;
		}
	},
	
	LOW_ARTICLE_INDEX("lowArticleIndex") {
		@Override
		public Object getValue(Newsgroup entry) {
			return entry.getLowArticleIndex();
		}

		public int getSqlType() {
			return Types.BIGINT;
		}
	},
	
	HIGH_ARTICLE_INDEX("highArticleIndex") {
		@Override
		public Object getValue(Newsgroup entry) {
			return entry.getHighArticleIndex();
		}

		public int getSqlType() {
			return Types.BIGINT;
		}
	},
	
	LAST_UPDATED("lastUpdated") {
		@Override
		public Object getValue(Newsgroup entry) {
			// Returns a String in the default locale's date style rather than a Date; a null
			// lastUpdated makes format throw.
			return DateFormat.getDateInstance().format(entry.getLastUpdated());
		}

		public int getSqlType() {
			return Types.TIMESTAMP;
		}
	},
	;
	
	private String persistenceName;
	
	private NewsgroupField(String persistenceName) {
		this.persistenceName = persistenceName;
	}
	
	public abstract Object getValue(Newsgroup entry);
	
	public String getPersistenceName() {
		return persistenceName;
	}
	
	/**
	 * Every constant returns NAME.
	 */
	public TypedField<Newsgroup> getIdentifier() {
		return NAME;
	}
}
