/*
 * Event carrying a newsgroup's SampledData from an EventSource. The sampling service raises it
 * both for stored data and for newly sampled results.
 */
package com.valtanix.browser.newsgroup.trend;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class SampledDataEvent extends Event
{
	private final SampledData sampledData;
	
	public SampledDataEvent(EventSource source, SampledData sampledData)
	{
		super(source);
		
		this.sampledData = sampledData;
	}
	
	public SampledData getSampledData()
	{
		return sampledData;
	}
}
