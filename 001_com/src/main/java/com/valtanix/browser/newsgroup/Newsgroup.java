/*
 * Holds a newsgroup's name, article count estimate, low and high article indices and last update
 * time, plus a set of overview ranges already retrieved. addOverviewRange widens the low and high
 * indices when a new range falls outside them. The name acts as the key: equals and hashCode
 * ignore case, while compareTo and hasNewerContentThan compare it case-sensitively. The copy
 * constructor and clone give the copy its own date and a new copy of each range.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.CombiningOverviewRangeSet;
import com.valtanix.common.OverviewRange;
import com.valtanix.common.OverviewRangeSet;
import com.valtanix.nntp.model.NewsgroupInfo;

import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Newsgroup represents a newsgroup.  This class does not
 * have an identifier since it is assumed that name is always unique.
 */
public class Newsgroup implements Comparable<Newsgroup>, Cloneable, Iterable<OverviewRange> {
	private static final Logger log = Logger.getLogger(Newsgroup.class);
	private long articleCountEstimate;
	private long lowArticleIndex;
	private long highArticleIndex;
	private Date lastUpdated;
	private String name;
	
	/**
	 * Replaced only in the copy constructor; setOverviewRangeSet and clearOverviewRangeSet change
	 * its contents in place.
	 */
	private OverviewRangeSet overviewRangeSet;
		
	/**
	 * The name is null here, so equals, hashCode and compareTo throw NullPointerException until
	 * setName is called.
	 */
	public Newsgroup() {
		this(null,0,0,0,null);
	}
	
	/**
	 * Create a newsgroup from a newsgroup info.
	 * 
	 * @param newsgroupInfo
	 */
	public Newsgroup(NewsgroupInfo newsgroupInfo) {
		this(newsgroupInfo.getName(), newsgroupInfo.getArticleCountEstimate(), newsgroupInfo.getLowArticleIndex(), newsgroupInfo.getHighArticleIndex(), null);
	}
	
	public Newsgroup(String name, long articleCountEstimate, long lowArticleIndex, long highArticleIndex, Date lastUpdated) {
		super();
		this.name = name;
		this.articleCountEstimate = articleCountEstimate;
		this.lowArticleIndex = lowArticleIndex;
		this.highArticleIndex = highArticleIndex;
		this.lastUpdated = lastUpdated;
		this.overviewRangeSet = new CombiningOverviewRangeSet();
	}
	
	/**
	 * The source's name must not be null, and a null lastUpdated becomes new Date(0) in the copy
	 * rather than staying null.
	 */
	public Newsgroup(Newsgroup clonedNewsgroup) {
		this(
			new String(clonedNewsgroup.name), 
			clonedNewsgroup.articleCountEstimate, 
			clonedNewsgroup.lowArticleIndex, 
			clonedNewsgroup.highArticleIndex,
			clonedNewsgroup.lastUpdated == null ? new Date(0) : new Date(clonedNewsgroup.lastUpdated.getTime())
		);
		
		// The set built by the delegated constructor is replaced, then filled with a new
		// OverviewRange made from each source range.
		overviewRangeSet = new CombiningOverviewRangeSet();
		
		if (overviewRangeSet != null) {
			for (OverviewRange overviewRange : clonedNewsgroup.getOverviewRangeSet()) {
				overviewRangeSet.add(new OverviewRange(overviewRange));
			}
		}
	}
	
	public long getArticleCountEstimate() {
		return articleCountEstimate;
	}
	public void setArticleCountEstimate(long articleCountEstimate) {
		this.articleCountEstimate = articleCountEstimate;
	}
	public long getLowArticleIndex() {
		return lowArticleIndex;
	}
	public void setLowArticleIndex(long lowArticleIndex) {
		this.lowArticleIndex = lowArticleIndex;
	}
	public long getHighArticleIndex() {
		return highArticleIndex;
	}
	public void setHighArticleIndex(long highArticleIndex) {
		this.highArticleIndex = highArticleIndex;
	}
	public Date getLastUpdated() {
		return lastUpdated;
	}
	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Overwrites every server-supplied field including the name and stamps the current time,
	 * leaving the overview ranges untouched.
	 */
	public void updateWith(NewsgroupInfo newsgroupInfo) {
		this.name = newsgroupInfo.getName();
		this.articleCountEstimate = newsgroupInfo.getArticleCountEstimate();
		this.lowArticleIndex = newsgroupInfo.getLowArticleIndex();
		this.highArticleIndex = newsgroupInfo.getHighArticleIndex();
		this.lastUpdated = new Date();
	}

	/**
	 * Returns the live set; changes made through it do not adjust the low and high indices.
	 */
	public OverviewRangeSet getOverviewRangeSet() {
		return overviewRangeSet;
	}
	
	public void clearOverviewRangeSet() {
		overviewRangeSet.clear();
	}
	
	/**
	 * Clearing first means a null argument empties the set; unlike addOverviewRange, the indices
	 * are not widened.
	 */
	public void setOverviewRangeSet(OverviewRangeSet overviewRangeSet) {
		this.overviewRangeSet.clear();
		
		if (overviewRangeSet != null){
			this.overviewRangeSet.addAll(overviewRangeSet);
		}
	}
	
	/**
	 * Example: with indices 100 to 200, adding range 150 to 250 raises the high index to 250 and
	 * leaves the low index at 100.
	 */
	public synchronized void addOverviewRange(OverviewRange newOverviewRange) {
		overviewRangeSet.add(newOverviewRange);
		
		if (newOverviewRange != null){
			if (newOverviewRange.getHighBound() > highArticleIndex){
				log.debug("Updating article Index end based on new overview range");
				highArticleIndex = newOverviewRange.getHighBound();
			}
	
			if (newOverviewRange.getLowBound() < lowArticleIndex){
				log.debug("Updating article Index start based on new overview range");
				lowArticleIndex = newOverviewRange.getLowBound();
			}
			
		}
		
	}
	
	/**
	 * Case-sensitive, so "Alt" and "alt" are equal under equals yet compare as non-zero.
	 */
	public int compareTo(Newsgroup compareWith) {
		return name.compareTo(compareWith.name);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Newsgroup)) {
			return false;
		} else {
			Newsgroup otherNewsgroup = (Newsgroup) obj;
			
			if (otherNewsgroup.name.equalsIgnoreCase(name)) {
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Each char is folded upper then lower, as equalsIgnoreCase compares, so names equal under
	 * equals hash alike.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		for (char c : name.toCharArray()) {
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
		}
		return hash;
	}
	
	/**
	 * Example: comp.lang.java with low 1, high 500 and estimate 480 gives "Newsgroup:
	 * comp.lang.java[1-500](480){...}", ending with the range set's own text.
	 */
	@Override
	public String toString() {
		return String.format(
			"Newsgroup: %s[%d-%d](%d){%s}", 
			getName(), 
			getLowArticleIndex(), 
			getHighArticleIndex(), 
			getArticleCountEstimate(),
			overviewRangeSet);
	}

	/**
	 * Delegates to the copy constructor rather than Object.clone, so it does not throw
	 * CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new Newsgroup(this);
	}

	/**
	 * False for a different name; otherwise true only when the high index grew, so an equal or
	 * lower high index counts as not newer.
	 */
	public boolean hasNewerContentThan(Newsgroup oldNewsgroup) {
		if (!name.equals(oldNewsgroup.getName())) {
			return false;
		}
		
		return highArticleIndex > oldNewsgroup.getHighArticleIndex();
	}

	/**
	 * Lets a for-each loop walk this newsgroup's overview ranges directly.
	 */
	public Iterator<OverviewRange> iterator() {
		return overviewRangeSet.iterator();
	}

	/**
	 * Get the highest high bound among the retrieved overview
	 * ranges, or 0 if there are none.
	 */

	public long getHighestedRetrievedIndex() {
		// Starting at 0 means an empty set yields 0; ranges 1 to 50 and 80 to 120 yield 120.
		long highestIndex=0;
		for (OverviewRange overviewRange:this) {
			if (overviewRange.getHighBound()>highestIndex){
				highestIndex=overviewRange.getHighBound();
			}
		}
		return highestIndex;
	}
}
