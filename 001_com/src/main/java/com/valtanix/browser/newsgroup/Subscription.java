/*
 * Subscription to one newsgroup, holding the newsgroup name, an offline-reading flag and an
 * optional folder id. Ordering, equality, hash code and string form all use the newsgroup name
 * alone. Two subscriptions with the same name but different folders are therefore equal and
 * collide in sets and maps.
 */
package com.valtanix.browser.newsgroup;

public class Subscription implements Comparable<Subscription> 
{
	
	private String newsgroupName;
	private boolean offlineReadingEnabled;
	/**
	 * Null means the subscription is in no folder, and buildSubscriptionTree then lists it as
	 * unorganized.
	 */
	private Long folderId;
	
	/**
	 * Leaves the name null. compareTo, hashCode and toString need a name to be set first,
	 * otherwise they throw NullPointerException.
	 */
	public Subscription() {
	}
	
	public Subscription(String newsgroupName)
	{
		setNewsgroupName(newsgroupName);
	}
	
	public Subscription(Newsgroup newsgroup)
	{
		this(newsgroup.getName());
	}
	
	public String getNewsgroupName()
	{
		return newsgroupName;
	}
	
	public void setNewsgroupName(String newsgroupName)
	{
		this.newsgroupName = newsgroupName;
	}
	
	public boolean isOfflineReadingEnabled()
	{
		return offlineReadingEnabled;
	}
	
	public void setOfflineReadingEnabled(boolean offlineReadingEnabled)
	{
		this.offlineReadingEnabled = offlineReadingEnabled;
	}

	public Long getFolderId() {
		return folderId;
	}

	public void setFolderId(Long folderId) {
		this.folderId = folderId;
	}
	
	public int compareTo(Subscription other) {
		return this.newsgroupName.compareTo(other.newsgroupName);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		
		if (this == obj)
			return true;
		
		if (!(obj instanceof Subscription))
			return false;
		
		Subscription otherSubscription = (Subscription)obj;
		return this.newsgroupName.equals(otherSubscription.newsgroupName);
	}
	
	@Override
	public int hashCode() {
		return this.newsgroupName.hashCode();
	}
	
	@Override
	public String toString()
	{
		return this.newsgroupName.toString();
	}
}
