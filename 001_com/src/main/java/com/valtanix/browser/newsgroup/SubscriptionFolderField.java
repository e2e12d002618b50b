/*
 * Lists the three persisted SubscriptionFolder properties with their persistence names and
 * java.sql.Types codes, and getValue reads each one from a folder. Unlike SubscriptionField,
 * getIdentifier returns null for every constant.
 */
package com.valtanix.browser.newsgroup;

import java.sql.Types;

import com.valtanix.common.dao.spring.TypedField;

public enum SubscriptionFolderField implements TypedField<SubscriptionFolder> {
	ID("id") {
		public Object getValue(SubscriptionFolder instance) {
			return instance.getId();
		}
		
		public int getSqlType() { 
			return Types.BIGINT;
		}
	},
	NAME("name") {
		public Object getValue(SubscriptionFolder instance) {
			return instance.getName();
		}
		
		public int getSqlType() { 
			return Types.VARCHAR;
		}
	},
	/**
	 * A BIGINT that holds another folder's id, or null for a top-level folder.
	 */
	PARENTID("parentId") {
		public Object getValue(SubscriptionFolder instance) {
			return instance.getParentId();
		}
		
		public int getSqlType() { 
			return Types.BIGINT;
		}
	};
	
	
    private final String persistenceName;
    SubscriptionFolderField(final String persistenceName) {
            this.persistenceName = persistenceName;
    }
    public abstract Object getValue(final SubscriptionFolder folder);
    public String getPersistenceName() {
            return persistenceName;
    }
    public TypedField<SubscriptionFolder> getIdentifier() {
            return null;
    }
}
