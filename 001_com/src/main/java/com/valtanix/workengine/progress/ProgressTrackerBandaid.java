/*
 * Exposes a ProgressComponent through the ProgressTracker interface, with constructors passing
 * straight to the matching ProgressComponent constructors. Only the percentage and the two
 * increment methods reach the component. increment adds one and addProgress adds the given amount
 * through incrementNumerator, so the component's strategy and events apply as usual. The other
 * tracker methods return fixed values or do nothing.
 */
package com.valtanix.workengine.progress;

import com.valtanix.common.event.EventSource;
import com.valtanix.common.progress.ProgressTracker;

public class ProgressTrackerBandaid extends ProgressComponent implements ProgressTracker
{
    /**
     * Constructor
     *
     * @param progressableObject ProgressableObject
     * @param progressUnit ProgressUnit
     */
    public ProgressTrackerBandaid(ProgressableObject progressableObject, ProgressUnit progressUnit)
    {
        super(progressableObject, progressUnit);
    }

    /**
     * Constructor
     *
     * @param progressableObject ProgressableObject
     * @param progressUnit ProgressUnit
     * @param progressComponentType ProgressComponentType
     */
    public ProgressTrackerBandaid(ProgressableObject progressableObject, ProgressUnit progressUnit, ProgressComponentType progressComponentType)
    {
        super(progressableObject, progressUnit, progressComponentType);
    }

    public ProgressTrackerBandaid(ProgressableObject progressableObject, ProgressUnit progressUnit, ProgressStrategy progressStrategy)
    {
        super(progressableObject, progressUnit, progressStrategy);
    }

    @Override public EventSource getEventSource() { return null; }
    @Override public boolean isCompleted() { return false; }
    @Override public int getProgressPercentage() { return super.getPercentDone(); }
    @Override public long getEstimatedTimeRemaining() { return 0; }
    @Override public long getEstimatedTimeRemaining(long progressInMegs) { return 0; }
    /**
     * Returns 0 rather than the new count; a caller wanting the count must read getNumerator().
     */
    @Override public long increment() { super.incrementNumerator(1); return 0; }
    @Override public long addProgress(long progressInMeg) { super.incrementNumerator(progressInMeg);  return 0; }
    @Override public void setProgress(long progressInMegs) { }
    @Override public long getWeight() { return 0; }
    @Override public boolean hasStarted() { return false; }
}
