/*
 * Event carrying newly found newsgroups, reported as a single detail parameter.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.event.DetailSupplier;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NewNewsgroupsEvent extends Event implements DetailSupplier {
	private List<Newsgroup> newNewsgroups;
	
	public NewNewsgroupsEvent(EventSource source, List<Newsgroup> newNewsgroups) {
		super(source);
		
		this.newNewsgroups = newNewsgroups;
	}

	/**
	 * The list's elements are joined by ", " using their toString text.
	 */
	public Object[] getDetailParameters() {
		return new Object[] {StringUtils.join(newNewsgroups, ", ")};
	}
}
