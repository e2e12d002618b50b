/*
 * Holds a group name together with whether it was subscribed or unsubscribed; both values are set
 * in the constructor and only read afterwards.
 */
package com.valtanix.browser.desktop.newsgroup;

/**
 * Describes a subscribe or unsubscribe of a newsgroup.
 *
 */
public class NewsgroupSubscribeEvent {

	private String groupName;
	private SubscriptionType type;
	
	public enum SubscriptionType {
		SUBSCRIBE,
		UNSUBSCRIBE
	}
	
	public NewsgroupSubscribeEvent(SubscriptionType type, String groupName) {
		this.type = type;
		this.groupName = groupName;
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public SubscriptionType getType() {
		return type;
	}
	
}
