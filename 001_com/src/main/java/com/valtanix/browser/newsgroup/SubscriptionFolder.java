/*
 * Named folder that points to a parent folder by id and keeps its subscriptions and child folders
 * in in-memory lists. buildSubscriptionTree fills those lists. get and size present both lists as
 * one sequence of children, subscriptions first. Equality and hash code use name and parentId but
 * not id, while ordering uses the name only.
 */
package com.valtanix.browser.newsgroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SubscriptionFolder implements Comparable<SubscriptionFolder> {

	private Long id;
	private String name;
	private Long parentId;
	/**
	 * Final and transient. The setters replace the contents rather than the list itself, so a
	 * reference returned by getSubscriptions or getFolders keeps seeing later changes.
	 */
	private final transient List<Subscription> subscriptions = new ArrayList<Subscription>();
	private final transient List<SubscriptionFolder> folders = new ArrayList<SubscriptionFolder>();
	
	public SubscriptionFolder()
	{
		
	}
	
	public Long getId()
	{
		return id;
	}
	
	public void setId(final Long id)
	{
		this.id = id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(final String name)
	{
		this.name = name;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(final Long parentId) {
		this.parentId = parentId;
	}
	
	public List<Subscription> getSubscriptions()
	{
		return subscriptions;
	}
	
	public void setSubscriptions(final Collection<Subscription> subscriptions)
	{
		// Clearing comes first, so passing null empties the folder.
		this.subscriptions.clear();
		if (subscriptions != null)
		{
			this.subscriptions.addAll(subscriptions);
		}
	}
	
	public void addSubscription(final Subscription s)
	{
		// Null arguments are ignored, so size counts only real children.
		if (s != null) subscriptions.add(s);
	}

	public List<SubscriptionFolder> getFolders()
	{
		return folders;
	}
	
	public void setFolders(final Collection<SubscriptionFolder> folders)
	{
		this.folders.clear();
		if (folders != null) 
		{
			this.folders.addAll(folders);
		}
	}
	
	public void addFolder(final SubscriptionFolder f)
	{
		if (f != null) folders.add(f);
	}
	
	/**
	 * Simulate containment relationship: subscriptions first, then child folders
	 */
	public Object get(final int index)
	{
		// Example: with 2 subscriptions and 3 folders, index 1 gives the second subscription and
		// index 3 gives folders.get(1). Index 5 or more throws IndexOutOfBoundsException.
		if (index < subscriptions.size())
		{
			return subscriptions.get(index);
		}
		return folders.get(index - subscriptions.size());
	}
	
	/**
	 * Returns the number of child {@link SubscriptionFolder}s and {@link Subscription}s
	 * @return the number of child {@link SubscriptionFolder}s and {@link Subscription}s
	 */
	public int size()
	{
		return folders.size() + subscriptions.size();
	}
	
	@Override
	public String toString()
	{
		return name;
	}

	public int compareTo(SubscriptionFolder other) {
		// Both folders need a non-null name, otherwise this throws NullPointerException.
		return this.name.compareTo(other.name);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Kept in step with equals, so it uses name and parentId only. Two folders with the same
		// name under the same parent are equal even when their ids differ.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((parentId == null) ? 0 : parentId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SubscriptionFolder other = (SubscriptionFolder) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (parentId == null) {
			if (other.parentId != null)
				return false;
		} else if (!parentId.equals(other.parentId))
			return false;
		return true;
	}
}
