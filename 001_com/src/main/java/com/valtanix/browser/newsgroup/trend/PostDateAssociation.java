/*
 * Pairs an article index with the date it was posted. Equality, hashing and ordering all use the
 * index alone, so a sorted set keeps one entry per index, in ascending order.
 */
package com.valtanix.browser.newsgroup.trend;

import java.text.DateFormat;
import java.util.Date;

public class PostDateAssociation implements Comparable<PostDateAssociation>
{
	private final long articleIndex;
	private final Date postedDate;
	
	public PostDateAssociation(long articleIndex, Date postedDate)
	{
		this.articleIndex = articleIndex;
		this.postedDate = postedDate;
	}
	
	public long getArticleIndex()
	{
		return articleIndex;
	}
	
	public Date getPostedDate()
	{
		return postedDate;
	}
	
	@Override
	public String toString()
	{
		return articleIndex + ":" + DateFormat.getDateInstance(DateFormat.SHORT)
				.format(postedDate);
	}
	
	@Override
	public boolean equals(Object o)
	{
		if ((o == null))
		{
			return false;
		}
		else if (o == this)
		{
			return true;
		}
		else if (!(o instanceof PostDateAssociation))
		{
			return false;
		}
		else
		{
			PostDateAssociation f = (PostDateAssociation) o;
			
			return articleIndex == f.articleIndex;
		}
	}
	
	@Override
	public int hashCode()
	{
		return 17 * (int) articleIndex + 31;
	}

	/**
	 * Orders by article index, which matches equals, so a TreeSet treats two entries with the same
	 * index as one.
	 */
	public int compareTo(PostDateAssociation postDateAssociation)
	{
		return Long.valueOf(articleIndex).compareTo(Long.valueOf(postDateAssociation.articleIndex));
	}
	
	public int getElapsedDays(Date endDate)
	{
		// Counts whole days, truncated toward zero: 36 hours gives 1, and an endDate before the
		// posted date gives a negative count.
		return (int) ((endDate.getTime() - postedDate.getTime()) /
				(24L * 60L * 60L * 1000L));
	}
}
