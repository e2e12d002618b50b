/*
 * Describes how each Subscription property is written through JDBC: its persistence name, its
 * java.sql.Types code and the getter that reads its value. Every constant reports NEWSGROUP_NAME
 * as the identifier, which matches Subscription's equality by name.
 */
package com.valtanix.browser.newsgroup;

import java.sql.Types;

import com.valtanix.common.dao.spring.TypedField;

/**
 * {@link TypedField} implementation for JDBC operations
 */
public enum SubscriptionField implements TypedField<Subscription> 
{
	NEWSGROUP_NAME("newsgroupName") 
	{
		public Object getValue(Subscription instance)
		{
			return instance.getNewsgroupName();
		}
		public int getSqlType()
		{
			return Types.VARCHAR;
		}
	},
	OFFLINE_READING_ENABLED("offlineReadingEnabled") 
	{
		public Object getValue(Subscription instance)
		{
			return instance.isOfflineReadingEnabled();
		}
		public int getSqlType()
		{
			return Types.VARCHAR;
		}
	},
	FOLDER_ID("folderId") 
	{
		public Object getValue(Subscription instance)
		{
			// May be null for a subscription outside any folder, and it is then passed on as a
			// null BIGINT value.
			return instance.getFolderId();
		}

		public int getSqlType()
		{
			return Types.BIGINT;
		}
	};
	
	private final String persistenceName;
	SubscriptionField(String persistenceName) 
	{
		this.persistenceName = persistenceName;
	}
	
	public abstract Object getValue(Subscription instance);
	
	public String getPersistenceName() 
	{
		return persistenceName;
	}
	
	public TypedField<Subscription> getIdentifier() 
	{
		return NEWSGROUP_NAME;
	}
}
