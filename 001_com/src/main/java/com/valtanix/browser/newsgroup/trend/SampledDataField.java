/*
 * Describes the persisted columns of SampledData, giving each a persistence name, a java.sql.Types
 * code and an accessor.
 */
package com.valtanix.browser.newsgroup.trend;

import java.sql.Types;

import com.valtanix.common.dao.spring.TypedField;

public enum SampledDataField
implements TypedField<SampledData>
{
	NEWSGROUP_NAME("newsgroupName")
	{
		@Override
		public Object getValue(SampledData sampledData)
		{
			return sampledData.getNewsgroupName();
		}
		
		@Override
		public int getSqlType()
		{
			return Types.VARCHAR;
		}
	}
	,SAMPLED_DATE("sampledDate")
	{
		@Override
		public Object getValue(SampledData sampledData)
		{
			// The value can be null after setSampleDate(null).
			return sampledData.getSampleDate();
		}
		
		@Override
		public int getSqlType()
		{
			return Types.TIMESTAMP;
		}
	};
	
	private String persistenceName;
	
	private SampledDataField(String persistenceName)
	{
		this.persistenceName = persistenceName;
	}
	
	public abstract Object getValue(SampledData sampledData);
	
	public String getPersistenceName()
	{
		return persistenceName;
	}

	/**
	 * Every constant names the newsgroup name as the identifying column, which is consistent with
	 * SampledData equality on that name.
	 */
	public TypedField<SampledData> getIdentifier()
	{
		return NEWSGROUP_NAME;
	}
}
