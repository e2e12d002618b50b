/*
 * Maps an OverviewRange onto four persisted columns. Each constant gives its persistence name, its
 * java.sql.Types code and how to read the value from a range. A range has no newsgroup name, so
 * NEWSGROUP_NAME's getValue returns null, and getIdentifier also returns null for every constant.
 */
package com.valtanix.browser.newsgroup;

import java.sql.Types;

import com.valtanix.common.OverviewRange;
import com.valtanix.common.dao.spring.TypedField;

/**
 * TypedField implementation for persisting {@link OverviewRange}s.
 */
public enum OverviewRangeField implements TypedField<OverviewRange> {
	NEWSGROUP_NAME("newsgroupName") {
		public Object getValue(OverviewRange instance) {
			return null;
		}
		public int getSqlType() {
			return Types.VARCHAR;
		}
	},
	/**
	 * The low and high article bounds are stored as BIGINT because article numbers are long
	 * values.
	 */
	START("lowArticleIndex") {
		public Object getValue(OverviewRange instance) {
			return instance.getLowBound();
		}
		public int getSqlType() {
			return Types.BIGINT;
		}
	},
	END("highArticleIndex") {
		public Object getValue(OverviewRange instance) {
			return instance.getHighBound();
		}
		public int getSqlType() {
			return Types.BIGINT;
		}
	},
	RETRIEVED("retrieved") {
		public Object getValue(OverviewRange instance) {
			return instance.getRetrieved();
		}
		public int getSqlType() {
			return Types.DATE;
		}
	};

	private String persistenceName;

	private OverviewRangeField(String persistenceName) {
		this.persistenceName = persistenceName;
	}

	public abstract Object getValue(OverviewRange instance);

	public String getPersistenceName() {
		return persistenceName;
	}

	public TypedField<OverviewRange> getIdentifier() {
		return null;
	}
}
