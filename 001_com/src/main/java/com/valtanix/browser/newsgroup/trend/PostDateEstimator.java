/*
 * Estimates when the article with the given index was posted.
 */
package com.valtanix.browser.newsgroup.trend;

import java.util.Date;

public interface PostDateEstimator
{
	Date estimatePostedDate(long articleIndex);
}
