package com.valtanix.common.progress;

import com.valtanix.common.event.AnonymousEventSource;
import com.valtanix.common.event.EventSource;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.jcip.annotations.ThreadSafe;

import org.apache.log4j.Logger;

/**
 *  provides a general progress tracking facility. It provides functionality for adding progress and for notifying registered listeners 
 *  of progress changes. It uses a time-weighted mean estimation to estimate when the job will be done.
 */
@ThreadSafe
public class SimpleProgressTracker implements ProgressTracker
{
	/** A strategy for calculating the elapsed time of a progress tracker */
	public interface CalculationStrategy
	{
		/**
		 * Called when the first update occurs.
		 * @param time in milliseconds
		 */
		public void start( long time );

		/**
		 * @param delta by which to update the progress amount.
		 * @param currentTime in milliseconds
		 */
		public void update( long delta, long currentTime );

		/**
		 * Return the new estimated time remaining
		 * @param maxProgress to reach
		 * @param progress made to date
		 * @param timestamp for now
		 * @return milliseconds to go
		 */
		public long getEstimatedTimeRemaining( long maxProgress, long progress, long timestamp );
	}

	/**
	 * Time-weighted mean strategy for calculating time remaining.
	 */
	public static class DefaultCalculationStrategy implements CalculationStrategy
	{
		/**
		 * Zero means unset for start and timestamp, so a real time of 0 is treated as not started.
		 */
		private long start = 0, timestamp= 0, progress = 0;
		private final long stallTime;

		public DefaultCalculationStrategy()
		{
			this(DEFAULT_STALL_MILLIS);
		}

		public DefaultCalculationStrategy( long stallTime )
		{
			this.stallTime = stallTime;
		}

		/** {@inheritDoc} */
		public void start( final long time )
		{
			// Only the first call records a start; later calls keep the existing values.
			if( this.start == 0 )
			{
				this.start = time;
			}
			if( timestamp == 0 )
			{
				timestamp = time;
			}
		}

		/** {@inheritDoc} */
		public void update( long delta, long currentTime )
		{
			// A zero step neither starts timing nor advances the last-progress timestamp.
			if( 0 == delta )
			{
				return;
			}

			start(currentTime);
			// timestamp is the time of the latest progress and never moves backwards.
			if( currentTime > timestamp )
			{
				// if out of sequence order, only accept sequentially larger timeStamp (we don't want the delta to be negative)
				timestamp = currentTime;
			}

			this.progress += delta;
		}

		/** {@inheritDoc} */
		public long getEstimatedTimeRemaining( long maxProgress, long progress, long currentTime )
		{
			if( maxProgress == progress )
			{
				return 0;
			}

			// After stallTime ms without progress, start and the strategy's progress are cleared.
			// The estimate stays unknown until progress resumes at a later time than the restart.
			if( currentTime - timestamp >= stallTime )
			{
				// if we have not made progress for a while, reset. Use stall time instead of timeout since polling happens more often this way.
				this.start = this.progress = 0;
			}

			// Mean time per unit times units left. For example, 10 units in 2000 ms with 40 left
			// gives 200 * 40 = 8000 ms. this.progress is the sum of raw steps since the last
			// reset, while the progress parameter is the tracker's capped total.
			return( start == 0 || this.progress == 0 || timestamp == start ) ? REMAINING_TIME_UNKNOWN : Math.round( ( (double)( currentTime - start ) / this.progress ) * ( maxProgress - progress ) );
		}
	}

	/**
	 * Events fire at most once per 500 ms window; 5000 ms without progress counts as a stall.
	 */
	public static final long DEFAULT_THRESHOLD = 500, DEFAULT_STALL_MILLIS = 5000;

	private static final Logger log = Logger.getLogger( SimpleProgressTracker.class );

	/** Minimum millis between ProgressEvents */
	private final long threshold;

	/** Calculation Strategy */
	private final CalculationStrategy calculationStrategy;

	/** Lock to maintain state */
	private Lock lock;

	/** Event source that is monitored */
	private EventSource proxiedSource;

	/** Progress that has been made */
	private long progress;

	/** A function to throttle event fire */
	private long throttle;

	/** Progress maximum that is to be reached */
	private long goal;

	/** Weight for this tracker */
	private long weight = 1;

	/**
	 * @return the weight for this progress tracker so it can be placed in an aggregate tracker.
	 */
	public long getWeight()
	{
		return weight;
	}

	/**
	 * Weight 0 keeps the default weight of 1.
	 */
	public SimpleProgressTracker( long maxProgress )
	{
		this( maxProgress, 0L );
	}

	/**
	 * @param maxProgress goal
	 * @param weight for weighted aggregate progress
	 */
	public SimpleProgressTracker( long maxProgress, long weight )
	{
		this( new AnonymousEventSource(), maxProgress, weight );
	}

	/**
	 * Constructor
	 * @param eventSource delegate eventSource that forwards events to this one if present
	 * @param maxProgress progress to make to consider a task completed
	 */
	public SimpleProgressTracker( EventSource eventSource, long maxProgress )
	{
		this( eventSource, maxProgress, 0L );
	}

	/**
	 * @param eventSource delegate eventSource that forwards events to this one if present
	 * @param maxProgress progress to make to consider a task completed
	 * @param weight for weighted aggregate progress
	 */
	public SimpleProgressTracker( EventSource eventSource, long maxProgress, long weight )
	{
		this.proxiedSource = eventSource;
		this.goal = maxProgress;
		// Non-positive weights leave the default of 1.
		if( weight > 0 )
		{
			this.weight = weight;
		}
		// by Default, we use time-weighted mean calculation, for time remaining, and threshold of DEFAULT_THRESHOLD ms.
		calculationStrategy = new DefaultCalculationStrategy();
		threshold = DEFAULT_THRESHOLD;
		progress = 0;
		throttle = 0L;
		lock = new ReentrantLock();
	}

	/**
	 * @return whether the task is completed
	 */
	public boolean isCompleted()
	{
		lock.lock();
		try
		{
			return ( progress >= goal );
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * @return the percentage of completeness for this task.
	 */
	public int getProgressPercentage()
	{
		lock.lock();
		try
		{
			// Float division then rounding. For example, progress 3 of goal 8 gives 37.5, which
			// rounds to 38.
			return Math.max( PROGRESS_MINIMUM_PERCENTAGE, Math.round( (float)progress*100 / (float)goal ) );
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * @return the estimated time remaining before the task is complete.
	 */
	public long getEstimatedTimeRemaining()
	{
		return getEstimatedTimeRemaining( System.currentTimeMillis() );
	}

	/**
	 * @param timestamp for now
	 * @return the estimated time remaining for the task possibly taking into account this update.
	 */
	public long getEstimatedTimeRemaining( final long timestamp )
	{
		lock.lock();
		try
		{
			return calculationStrategy.getEstimatedTimeRemaining( goal, progress, timestamp );
		}
		finally
		{
			lock.unlock();
		}
	}

	public long increment()
	{
		return addProgress( 1L );
	}

	public long addProgress( long step )
	{
		return addProgress( step, System.currentTimeMillis() );
	}

	/**
	 * Increment the progress by a 'step' amount.  Step amount should be the same unit used in goal.
	 * @param step the amount used to increment the progress by
	 * @param currentTime current time in ms
	 * @return the new progress amount
	 */
	public long addProgress( long step, long currentTime )
	{
		if ( step < 0 ) throw new IllegalArgumentException( "Negative progress is not allowed" );

		// Once the goal is reached, further steps change nothing and raise no event. This check
		// reads progress outside the lock.
		if( progress == goal )
		{
			return progress;
		}
		long estimatedTime = 0;
		int percentage = 0;
		boolean changed = false;

		lock.lock();
		try
		{
			progress += step;
			if( progress > goal )
			{
				// cap progress
				progress = goal;
			}

			// The strategy receives the full step, even when progress was capped above.
			calculationStrategy.update( step, currentTime );

			long oldThrottle = throttle;
			// Time is cut into threshold-sized windows, and an event fires only on entering a
			// later window. For example, calls at 1200, 1400 and 1500 ms fall in windows 2, 2 and
			// 3, so only the first and third fire. The step that reaches the goal may therefore
			// raise no event.
			throttle = currentTime / threshold;
			if( throttle > oldThrottle )
			{
				// These calls re-acquire the ReentrantLock already held here.
				percentage = this.getProgressPercentage();
				estimatedTime = this.getEstimatedTimeRemaining( currentTime );
				changed = true;
			}

		}
		finally
		{
			lock.unlock();
		}

		if( changed )
		{
			// do this outside the lock to minimise deadlock risk
			proxiedSource.raiseEvent(new ProgressEvent(proxiedSource, percentage, estimatedTime));
		}

		// Read after releasing the lock, so another thread's update may already be included.
		return progress;
	}

	public long getProgress()
	{
		lock.lock();
		try
		{
			return progress;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Set the progress to the specified amount. Only incremental updates are allowed. Step amount should be the same unit used in goal.
	 * @param progress the amount to set the progress to
	 */
	public void setProgress( final long progress )
	{
		if ( progress < 0 )
		{
			throw new IllegalArgumentException( "Negative progress is not allowed" );
		}

		lock.lock();
		try
		{
			// Only increases apply; equal or lower values are ignored. The nested addProgress uses
			// system time and raises its event while this method still holds the lock.
			if( progress > this.progress )
			{
				addProgress( progress - this.progress );
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Set the progress to the specified amount. Should be used when progress has previously been made.
	 * @param progress the amount to set the progress to
	 */
	public void setInitialProgress( final long progress )
	{
		// Bypasses the calculation strategy, the goal cap and the negative check. The event
		// carries REMAINING_TIME_UNKNOWN.
		if( this.progress != progress )
		{
			int percentage = 0;
			boolean changed = false;
			lock.lock();
			try
			{
				this.progress = progress;
				percentage = getProgressPercentage();
				changed = true;
			}
			finally
			{
				lock.unlock();
			}

			if( changed )
			{
				// do this outside the lock to minimise deadlock risk
				proxiedSource.raiseEvent( new ProgressEvent( proxiedSource, percentage, REMAINING_TIME_UNKNOWN ) );
			}
		}
	}

	/**
	 * Called when progress has started, using the current system time as the start time.
	 */
	public void start()
	{
		start(System.currentTimeMillis());
	}

	/**
	 * Called when progress has started.
	 * @param time as the start time of progressTracker
	 */
	public void start( long time )
	{
		lock.lock();
		try
		{
			calculationStrategy.start(time);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Marks the task as finished by setting the progress to the goal amount (a goal of 0 is raised to 1),
	 * then notifies listeners.
	 */
	public void finish()
	{
		int percentage = 0;
		boolean changed = false;
		long estimatedTime = 0;

		lock.lock();
		try
		{
			// With goal 0, the percentage would be 0/0, which rounds to 0. Raising the goal to 1
			// makes it report 100.
			if( goal == 0L )
			{
				goal = 1L;
			}
			progress = goal;

			percentage = getProgressPercentage();
			// Progress equals goal here, so the strategy returns 0.
			estimatedTime = getEstimatedTimeRemaining( System.currentTimeMillis() );
			changed = true;
		}
		finally
		{
			lock.unlock();
		}

		if( changed )
		{
			// do this outside the lock to reduce deadlock risk
			proxiedSource.raiseEvent( new ProgressEvent(proxiedSource, percentage, estimatedTime ) );
		}
	}

	/**
	 * Increment the goal by the given amount
	 * @param amount to increment by
	 */
	public void incrementGoal( long amount )
	{
		// Non-positive amounts are ignored. goal is read and updated while holding the lock.
		if( amount > 0 )
		{
			lock.lock();
			try
			{
				this.setGoal( goal + amount );
			}
			finally
			{
				lock.unlock();
			}
		}
	}

	/**
	 * Set the goal amount to the given value.  
	 * @param amount the new goal amount
	 */
	public void setGoal( long amount )
	{
		// Progress is not re-capped, so a goal below current progress makes isCompleted true and
		// the percentage exceed 100.
		if ( amount < 0 ) throw new IllegalArgumentException( "Negative goals are not allowed" );

		lock.lock();
		try
		{
			this.goal = amount;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Get the goal amount currently in use.
	 * @return goal amount.
	 */
	public long getGoal()
	{
		lock.lock();
		try
		{
			return goal;
		}
		finally
		{
			lock.unlock();
		}
	}

	public EventSource getEventSource()
	{
		return this.proxiedSource;
	}

	public void setEventSource( EventSource eventSource )
	{
		this.proxiedSource = eventSource;
	}

	/**
	 * @return whether work has started
	 */
	public boolean hasStarted()
	{
		// Read without the lock. This is true after any recorded progress, including via
		// setInitialProgress.
		return progress > 0;
	}
}
