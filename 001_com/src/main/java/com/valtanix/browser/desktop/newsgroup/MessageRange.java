/*
 * Holds one overview's low and high article numbers and orders ranges by low bound, then high
 * bound; GetMoreBarModel reverses this order to list the highest low bounds first.
 */
package com.valtanix.browser.desktop.newsgroup;

/**
 * Article bounds of one overview, where a null bound reads as 0.
 */
class MessageRange implements Comparable<MessageRange> {
	private Number lowArticleNumber;
	private Number highArticleNumber;
	
	public long getLowArticleIndex() {
		return lowArticleNumber == null ? 0 : lowArticleNumber.longValue();
	}

	/**
	 * Replaces only the low bound, storing the int as a Long; the high bound is untouched.
	 */
	public void setStart(int start) {
		lowArticleNumber = new Long(start);
	}

	public long getHighArticleIndex() {
		return highArticleNumber == null ? 0 : highArticleNumber.longValue();
	}
	public void setEnd(int end)
	{
		highArticleNumber = new Long(end);
	}
		
	public MessageRange(Number lowArticleIndex, Number highArticleIndex) {
		this.lowArticleNumber=lowArticleIndex;
		this.highArticleNumber=highArticleIndex;
	}
	
	@Override
	public String toString(){
		return "("+lowArticleNumber+", "+highArticleNumber+")";
	}

	/**
	 * Example: (10,20) against (10,30) gives -1, against (5,90) gives 1, and against (10,20) gives
	 * 0. A null bound compares as 0.
	 */
	public int compareTo(MessageRange o) {
		//compare the low bound first, then the high bound
		long myStart = getLowArticleIndex();
		long myEnd = getHighArticleIndex();
		long oStart = o.getLowArticleIndex();
		long oEnd = o.getHighArticleIndex();
		
		boolean isLessThan = (myStart < oStart) || ((myStart == oStart) && (myEnd < oEnd));
		if (isLessThan) {
			return -1;
		} else if ((myStart == oStart) && (myEnd==oEnd)) {
			return 0;
		}	 
		return 1;
	}

	public Number getLowArticleNumber() {
		return lowArticleNumber;
	}

	public Number getHighArticleNumber() {
		return highArticleNumber;
	}
}
