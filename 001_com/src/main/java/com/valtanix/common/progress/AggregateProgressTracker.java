package com.valtanix.common.progress;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSource;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 *  support for large tasks that are composed of several smaller ones, and the estimated time remaining for the overall 
 *  job.You can create a progress bar for an aggregate task by weighting the individual tasks by the amount of work that 
 *  needs to be done for each to complete.
 */
public class AggregateProgressTracker implements ProgressTracker
{
	private static final Logger log = Logger.getLogger(AggregateProgressTracker.class);

	/**
	 * Names are unique keys; iteration order over the trackers is not defined.
	 */
	private final Map<String, ProgressTracker> progressTrackers = new ConcurrentHashMap<String, ProgressTracker>();
	private EventSource proxiedSource;

	public AggregateProgressTracker()
	{
	}
	
	/**
	 * @param proxiedSource if this progress tracker being used as a proxy for another ProgressTracker's events.
	 */
	public AggregateProgressTracker( EventSource proxiedSource )
	{
		this.proxiedSource = proxiedSource;
	}
	
	
	/**
	 * Adds a new ProgressTracker to the list of sub-commands being tracked by the aggregate tracker.
	 * Name will be used as a key for this particular tracker and should be unique. Each 
	 * ProgressTracker will make progress events on registered listeners. 
	 * @param name of the tracker.
	 * @param progressTracker associated with the new tracker
	 */
	public void addProgressTracker( String name, final ProgressTracker progressTracker )
	{
		// Rejecting a reused name or tracker keeps any tracker from being counted twice in the
		// weighted sums.
		if( progressTrackers.containsKey( name ) || progressTrackers.containsValue( progressTracker ) )
		{
			throw new IllegalArgumentException( "Duplicate name or progressTracker" );
		}

		// Any ProgressEvent from a child triggers a freshly computed aggregate event. The listener
		// stays registered on the child's source.
		progressTracker.getEventSource().registerListener( new EventListener()
		{
			public void receiveEvent( Event event )
			{
				if( event instanceof ProgressEvent )
				{
					raiseProgressEvent();
				}
			}
			
			@Override
			public String toString()
			{
				return "AggregateProgressTracker inline for progressEvents";
			}
		} );
		
		// place in the progress trackers collection
		progressTrackers.put( name, progressTracker );
	}

	/**
	 * @return an average of all the progress percentages of the delegate trackers, adjusted by the weight of each tracker
	 */
	public int getProgressPercentage()
	{
		if( progressTrackers.isEmpty() )
		{
			return 0;
		}

		// The sum is long because weight times percentage can grow large. For example, weights 1
		// and 3 at 100% and 20% give (100 + 60) / 4 = 40.
		long currentSum = 0;
		int totalWeight = 0;
		
		int i = 0;
		for( ProgressTracker progressTracker : progressTrackers.values() )
		{
			long weight = progressTracker.getWeight();
			currentSum += weight * progressTracker.getProgressPercentage();
			++i;
			totalWeight += weight;
		}

		// Integer division truncates, and a zero total weight reports 0 instead of dividing.
		return totalWeight == 0 ? 0 : (int) ( currentSum / totalWeight );
	}

	/**
	 * @return average of the estimated time remaining for all the delegate trackers that have started and are not yet 
	 * at 100% (negative estimates count as 0).
	 */
	public long getEstimatedTimeRemaining()
	{
		return getEstimatedTimeRemaining(System.currentTimeMillis());
	}

	/**
	 * @param now current time in milliseconds
	 * @return average of the estimated time remaining for all the delegate trackers that have started and are not yet 
	 * at 100% (negative estimates count as 0).
	 */
	public long getEstimatedTimeRemaining(long now)
	{
		if( progressTrackers.isEmpty() )
		{
			return 0;
		}
		long timeRemaining = 0L;
		int numberOfTrackers = 0;
		for( ProgressTracker progressTracker : progressTrackers.values() )
		{
			// Only started, unfinished trackers count. For example, estimates of 3000 and -1
			// become 3000 + 0 over 2 = 1500.
			if( progressTracker.hasStarted() && progressTracker.getProgressPercentage() < 100 )
			{
				timeRemaining += Math.max( 0, progressTracker.getEstimatedTimeRemaining( now ) );
				++numberOfTrackers;
			}
		}
		// Rounded mean of the counted estimates, not their sum.
		return numberOfTrackers == 0 ? 0 : Math.round( (double)timeRemaining / (double)numberOfTrackers );
	}

	/**
	 * @return sum of all the weights for delegate tasks
	 */
	public long getWeight()
	{
		long progress = 0L;
		for( ProgressTracker progressTracker : progressTrackers.values() )
		{
			progress += progressTracker.getWeight();
		}
		return progress;
	}

	public boolean isCompleted()
	{
		// With no trackers registered, this reports completed.
		boolean completed = true;
		for( ProgressTracker progressTracker : progressTrackers.values() )
		{
			completed &= progressTracker.isCompleted();
		}
		return completed;
	}

	/**
	 * Method is responsible for notifying all listeners of a progress change.
	 */
	private void raiseProgressEvent()
	{
		// Without a proxied source, child progress is not forwarded to anyone.
		if( proxiedSource != null )
		{
			ProgressEvent event = new ProgressEvent(proxiedSource, getProgressPercentage(), getEstimatedTimeRemaining() );
			proxiedSource.raiseEvent(event);
		}
	}

	/**
	 * Null when built with the no-argument constructor and no source was set.
	 */
	public EventSource getEventSource()
	{
		return this.proxiedSource;
	}

	/*
	 * Unsupported methods
	 */

	public long increment()
	{
		throw new UnsupportedOperationException( "AggregateProgressTracker does not support this method." );
	}

	public long addProgress( long step )
	{
		throw new UnsupportedOperationException( "AggregateProgressTracker does not support this method." );
	}

	public void setProgress( long progress )
	{
		throw new UnsupportedOperationException( "AggregateProgressTracker does not support this method." );
	}

	/**
	 * If this progress tracker being used as a proxy for another ProgressTracker's events.
	 * @param proxiedSource
	 */
	public void setProxiedSource( EventSource proxiedSource )
	{
		this.proxiedSource = proxiedSource;
	}

	/**
	 * @return all of the progress trackers used
	 */
	public Collection<ProgressTracker> getProgressTrackers()
	{
		// Read-only view backed by the live map.
		return Collections.unmodifiableCollection( progressTrackers.values() );		
	}
	
	/**
	 * @param name of the ProgressTracker to fetch
	 * @return ProgressTracker registered under the given name.
	 * @throws IllegalStateException if the progressTrackers map contains no mapping for that name.
	 */
	public ProgressTracker getProgressTracker( String name )
	{
		if( !progressTrackers.containsKey( name ) )
		{
			throw new IllegalStateException( "No such progress tracker: "+name );
		}
		return progressTrackers.get( name );
	}
	
	public boolean hasStarted()
	{
		// True as soon as any child has started; false when none are registered.
		for( ProgressTracker progressTracker : progressTrackers.values() )
		{
			if( progressTracker.hasStarted() )
			{
				return true;
			}
		}
		return false;
	}
}
