/*
 * Holds one newsgroup's samples of article index and posted date, kept sorted by index, along with
 * the time they were sampled. A ReentrantLock guards writes and the first/last lookups. Staleness
 * depends only on the sample date being more than a week old. Equality and hashing use the
 * newsgroup name alone, which matches the name being the persisted identifier.
 */
package com.valtanix.browser.newsgroup.trend;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

public class SampledData
{
	/**
	 * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
	 */
	static final long STALE_THRESHOLD_MILLIS = 7L * 24L * 60L * 60L * 1000L;
	
	private final ReentrantLock lock = new ReentrantLock();
	
	private final String newsgroupName;
	private final SortedSet<PostDateAssociation> postDateAssociations;
	private Date sampleDate;
	
	public SampledData(String newsgroupName)
	{
		this.newsgroupName = newsgroupName;
		this.postDateAssociations = new TreeSet<PostDateAssociation>();
		// A new instance counts as freshly sampled, so it does not become stale until a week has
		// passed.
		setSampleDate(new Date());
	}
	
	public void recordPost(PostDateAssociation postDataAssociation)
	{
		try
		{
			lock.lock();
			// If a sample with the same article index is already present, this one is not added
			// and the existing date stays.
			postDateAssociations.add(postDataAssociation);
		}
		finally
		{
			lock.unlock();
		}
	}

	public String getNewsgroupName()
	{
		return newsgroupName;
	}
	
	public Date getSampleDate()
	{
		return sampleDate;
	}
	public void setSampleDate(Date sampleDate)
	{
		this.sampleDate = sampleDate;
	}

	public SortedSet<PostDateAssociation> getPostDateAssociations()
	{
		// Callers get a read-only view, so all changes must go through recordPost or
		// setPostDateAssociations.
		return Collections.unmodifiableSortedSet(postDateAssociations);
	}

	public void setPostDateAssociations(Collection<PostDateAssociation> associations)
	{
		try
		{
			lock.lock();
			// Clearing and refilling happen within one hold of the lock, so no reader that takes
			// the lock sees a half-replaced set.
			postDateAssociations.clear();
			postDateAssociations.addAll(associations);
		}
		finally
		{
			lock.unlock();
		}
	}

	public PostDateAssociation getLeastRecentAssociation()
	{
		PostDateAssociation association = null;
		
		if (!postDateAssociations.isEmpty())
		{
			try
			{
				lock.lock();
				// The emptiness check is repeated under the lock because the set can be cleared
				// between the outer check and acquiring the lock.
				association = postDateAssociations.isEmpty() ? null : postDateAssociations.first();
			} finally 
			{
				lock.unlock();
			}
		}
		
		return association;
	}
	
	public PostDateAssociation getMostRecentAssociation()
	{
		PostDateAssociation association = null;
		
		if (!postDateAssociations.isEmpty())
		{
			try
			{
				lock.lock();
				association = postDateAssociations.isEmpty() ? null : postDateAssociations.last();
			} finally 
			{
				lock.unlock();
			}
		}
		
		return association;
	}
	
	public boolean isStale()
	{
		return isStale(Calendar.getInstance().getTime());
	}
	
	boolean isStale(Date now)
	{
		// Stale when no date is set or when more than the threshold has passed; a gap of exactly
		// seven days still counts as fresh.
		return sampleDate == null ||
				((now.getTime() - sampleDate.getTime()) > STALE_THRESHOLD_MILLIS);
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(newsgroupName + ": [");
		result.append(StringUtils.join(postDateAssociations, ", "));
		result.append("]");
		
		return result.toString();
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
		else if (!(o instanceof SampledData))
		{
			return false;
		}
		else
		{
			SampledData sampledData = (SampledData) o;
			
			return newsgroupName.equals(sampledData.newsgroupName);
		}
	}
	
	@Override
	public int hashCode()
	{
		return newsgroupName.hashCode();
	}

	public boolean isEmpty()
	{
		if (postDateAssociations == null || postDateAssociations.isEmpty())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
