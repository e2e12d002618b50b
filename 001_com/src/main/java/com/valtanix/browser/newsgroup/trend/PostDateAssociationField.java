/*
 * Maps each PostDateAssociation property to a persistence name, a java.sql.Types code and an
 * accessor, so the TypedField-based DAO layer can read values by field.
 */
package com.valtanix.browser.newsgroup.trend;

import java.sql.Types;

import com.valtanix.common.dao.spring.TypedField;

public enum PostDateAssociationField
implements TypedField<PostDateAssociation>
{
	ARTICLE_INDEX("articleIndex")
	{
		@Override
		public Object getValue(PostDateAssociation postDateAssociation)
		{
			// The long is boxed to a Long, which matches the BIGINT type declared below.
			return postDateAssociation.getArticleIndex();
		}
		
		@Override
		public int getSqlType()
		{
			return Types.BIGINT;
		}
	}
	,POSTED_DATE("postedDate")
	{
		@Override
		public Object getValue(PostDateAssociation postDateAssociation)
		{
			// Returned as the stored Date itself, so it is null when the association was built
			// without a date.
			return postDateAssociation.getPostedDate();
		}
		
		@Override
		public int getSqlType()
		{
			return Types.TIMESTAMP;
		}
	};
	
	private String persistenceName;
	
	private PostDateAssociationField(String persistenceName)
	{
		this.persistenceName = persistenceName;
	}
	
	public abstract Object getValue(PostDateAssociation postDateAssociation);
	
	public String getPersistenceName()
	{
		return persistenceName;
	}

	public TypedField<PostDateAssociation> getIdentifier()
	{
		return null;
	}
}
