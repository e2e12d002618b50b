/*
 * Estimates posting dates by linear interpolation between sampled pairs of article index and date.
 * The constructor reverses the samples into descending index order and works out, for each entry,
 * the milliseconds per article between it and the entry before. An estimate walks from the newest
 * sample to the first later entry at or below the requested index, or to the oldest entry, and
 * extends from that entry's date using its slope.
 */
package com.valtanix.browser.newsgroup.trend;

import com.valtanix.browser.newsgroup.Newsgroup;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class SimplePostDateEstimator implements PostDateEstimator
{
	private final long lowArticleIndex;
	private final List<PostDateAssociation> dataset;
	private final double[] slopes;
	
	public SimplePostDateEstimator(Newsgroup newsgroup, SampledData sampledData)
	{
		dataset = new LinkedList<PostDateAssociation>(
				sampledData.getPostDateAssociations());
		
		// The list is now in descending article-index order, newest sample first.
		Collections.reverse(dataset);
		
		lowArticleIndex = newsgroup.getLowArticleIndex();
		slopes = new double[dataset.size()];
		
		long dataset0Time = -1;
		long dataset0ArticleIndex = lowArticleIndex;
		
		for (int i=0;i<dataset.size();i++)
		{
			PostDateAssociation association = dataset.get(i);
			
			if ((association != null) && (association.getPostedDate() != null))
			{
				long dataset1Time = association.getPostedDate().getTime();
				
				// The first dated entry gets a time delta of zero, so its slope is zero.
				long timeDelta = (dataset0Time == -1) ? 0 :
					dataset1Time - dataset0Time;
				
				long articleDelta = association.getArticleIndex() - dataset0ArticleIndex;
				
				double slope = (double) timeDelta / articleDelta;
				
				slopes[i] = slope;
				dataset0Time = dataset1Time;
				dataset0ArticleIndex = association.getArticleIndex();
			}
		}
	}

	public Date estimatePostedDate(long articleIndex)
	{
		Date result = null;
		PostDateAssociation dataset0 = null;
		int dataset0Index = 0;
		
		if (!dataset.isEmpty())
		{
			PostDateAssociation dataset1 = null;
			ListIterator<PostDateAssociation> iterator = dataset.listIterator();
			
			while (iterator.hasNext())
			{
				dataset0 = iterator.next();
				
				if (!iterator.hasNext())
				{
					// We have reached the beginning (or only entry)
					break;
				}
				
				dataset0Index = iterator.nextIndex();
				dataset1 = dataset.get(iterator.nextIndex());
				
				// With two or more samples, the newest is never used as the anchor, so indices
				// above it extrapolate along the slope between the two newest samples.
				if (dataset1.getArticleIndex() <= articleIndex)
				{
					dataset0 = dataset1;
					break;
				}
			}
			
			// Example: samples (100, day 0) and (200, day 10) become [200, 100], and slopes[1] =
			// (day 0 − day 10) / (100 − 200) = 0.1 day per article. Index 150 stops at entry 100
			// and gives day 5. With only one sample the slope is zero, so that sample's date is
			// returned.
			double slope = slopes[dataset0Index];
			
			long articleDelta = (articleIndex - dataset0.getArticleIndex());
			long offset = dataset0.getPostedDate().getTime();
			
			result = new Date();
			result.setTime(Math.round(slope * articleDelta + offset));
		}
		
		return result;
	}
}
