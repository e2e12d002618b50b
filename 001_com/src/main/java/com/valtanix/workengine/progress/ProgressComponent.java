/*
 * A node in a progress tree: each component counts work done (numerator) against total work
 * (denominator), and a component built from others holds children whose percentages a
 * ProgressStrategy combines. Every count change goes through the strategy, which updates the
 * atomic fields and publishes a ProgressingComponentEvent through emit(). A parent subscribes to
 * those events once it first gets children, and recomputes itself when an event comes from one of
 * its own children. Each update also refreshes a time estimate projected from elapsed time and the
 * current percentage, and toDisplayString renders the tree as indented text.
 */
package com.valtanix.workengine.progress;

import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.progress.ProgressingComponentEvent;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class ProgressComponent
{
    private final ProgressableObject progressableObject;
    private final ProgressUnit progressUnit;
    private final ProgressStrategy progressStrategy;
    private final ProgressComponentType key;

    /**
     * Both counts change only through the strategy; the denominator starts at 100, so a PERCENT
     * component's numerator is its percentage.
     */
    protected AtomicLong numerator;
    protected AtomicLong denominator;

    /**
     * Null marks a leaf; it becomes a list the first time children are added, and the strategy
     * uses that to reject direct count changes on aggregates.
     */
    protected CopyOnWriteArrayList<ProgressComponent> children = null;

    private boolean etaCalculated = false;
    private long etaInMillis = 0;
    private long startTime = 0;
    private long lastProgressUpdate = 0;

    /**
     * Weight this component carries in its parent's average, 1 by default.
     */
    private long weightSiblings = 1;

    public ProgressComponent(ProgressableObject progressableObject, ProgressUnit progressUnit)
    {
        this(progressableObject, progressUnit, new DefaultProgressStrategy(), null);
    }

    public ProgressComponent(ProgressableObject progressableObject, ProgressUnit progressUnit, ProgressComponentType key)
    {
        this(progressableObject, progressUnit, new DefaultProgressStrategy(), key);
    }

    public ProgressComponent(ProgressableObject progressableObject, ProgressUnit progressUnit, ProgressStrategy progressStrategy)
    {
        this(progressableObject, progressUnit, progressStrategy, null);
    }

    public ProgressComponent(ProgressableObject progressableObject, ProgressUnit progressUnit, ProgressStrategy progressStrategy, ProgressComponentType key)
    {
        this.progressableObject = progressableObject;
        this.progressUnit = progressUnit;
        this.progressStrategy = progressStrategy;
        this.key = key;
        // The strategy is bound before numerator and denominator are created, so both are still
        // null while setComponent runs.
        progressStrategy.setComponent(this);

        this.numerator = new AtomicLong(0);
        this.denominator = new AtomicLong(100);
    }

    public void addChildComponents(ProgressComponent... childComponents)
    {
        // Only PERCENT components can aggregate, since the strategy writes a 0 to 100 average into
        // a numerator read against the fixed denominator of 100.
        if (this.progressUnit != ProgressUnit.PERCENT) {
            throw new IllegalStateException("Aggregate ProgressComponents can only be " + ProgressUnit.PERCENT);
        }

        if (children == null) {
            children = new CopyOnWriteArrayList<ProgressComponent>();
            // Subscribing here, once and only when children exist, means
            // onProgressingComponentEvent never sees a null children list.
            AnnotationProcessor.process(this);
        }
        children.addAll(Arrays.asList(childComponents));
        // Recomputes at once so the parent reflects the new children's current state.
        progressStrategy.onChildUpdate();
    }

    @EventSubscriber(eventClass=ProgressingComponentEvent.class)
    public void onProgressingComponentEvent(ProgressingComponentEvent progressingComponentEvent)
    {
        // A subscribed parent receives every ProgressingComponentEvent, so only those from its own
        // children trigger a recompute.
        if (children.contains(progressingComponentEvent.getProgressComponent())) {
            progressStrategy.onChildUpdate();
        }

        // The first update records the start time; later updates project the total duration as
        // elapsed * 100 / percent, e.g. 30000 ms elapsed at 25% gives 120000 ms, or Long.MAX_VALUE
        // while at 0%.
        if (!etaCalculated && startTime == 0) {
            startTime = System.currentTimeMillis();
            lastProgressUpdate = System.currentTimeMillis();
            etaInMillis = getPercentDone() > 0 ? (100 *(lastProgressUpdate - startTime)) / getPercentDone() : Long.MAX_VALUE;
            etaCalculated = true;
        } else {
            lastProgressUpdate = System.currentTimeMillis();
            etaInMillis = getPercentDone() > 0 ? (100 * (lastProgressUpdate - startTime)) / getPercentDone() : Long.MAX_VALUE;
        }
    }

    public ProgressableObject getProgressable()
    {
        return progressableObject;
    }

    public long getNumerator()
    {
        return numerator.get();
    }
    
    public void finish()
    {
    	// Sets the count to the denominator, which the strategy turns into 100% and an event.
    	setNumerator(getDenominator());
    }

    public void setNumerator(long progress)
    {
        // The strategy runs first so the estimate below uses the updated percentage.
        progressStrategy.onSetNumerator(progress);

        if (!etaCalculated && startTime == 0) {
            startTime = System.currentTimeMillis();
            lastProgressUpdate = System.currentTimeMillis();
            etaInMillis = getPercentDone() > 0 ? (100 *(lastProgressUpdate - startTime)) / getPercentDone() : Long.MAX_VALUE;
            etaCalculated = true;
        } else {
            lastProgressUpdate = System.currentTimeMillis();
            etaInMillis = getPercentDone() > 0 ? (100 * (lastProgressUpdate - startTime)) / getPercentDone() : Long.MAX_VALUE;
        }
    }

    public void incrementNumerator(long progress)
    {
        progressStrategy.onIncrementNumerator(progress);

        if (!etaCalculated && startTime == 0) {
            startTime = System.currentTimeMillis();
            lastProgressUpdate = System.currentTimeMillis();
            etaInMillis = getPercentDone() > 0 ? (100 *(lastProgressUpdate - startTime)) / getPercentDone() : Long.MAX_VALUE;
            etaCalculated = true;
        } else {
            lastProgressUpdate = System.currentTimeMillis();
            etaInMillis = getPercentDone() > 0 ? (100 * (lastProgressUpdate - startTime)) / getPercentDone() : Long.MAX_VALUE;
        }
    }

    public long getDenominator()
    {
        return denominator.get();
    }

    public void setDenominator(long totalParts)
    {
        // Zero is rejected because getPercentDone divides by the denominator.
        if (totalParts == 0) {
            throw new IllegalArgumentException("setDenominator called with zero");
        }

        // PERCENT components keep the fixed denominator of 100.
        if (progressUnit == ProgressUnit.PERCENT) {
            throw new IllegalStateException("Cannot call setDenominator on " + ProgressUnit.PERCENT);
        }

        progressStrategy.onSetDenominator(totalParts);
    }

    public ProgressUnit getProgressUnit()
    {
        return progressUnit;
    }

    public int getPercentDone()
    {
        // Integer percentage, truncated and capped at 100: 37 of 50 gives 74, and 120 of 100 gives
        // 100.
        return Math.min((int)(100 * numerator.get()/ denominator.get()), 100);
    }

    public void emit()
    {
        EventMaster.get().publish(EventFactory.buildProgressingComponentEvent(this));
    }
    
    public boolean isEtaCalculated()
    {
    	return etaCalculated;
    }

    public void setWeightSiblings(long weight)
    {
        if (weight <= 0) {
            throw new IllegalStateException("Weight cannot be <= 0");
        }

        weightSiblings = weight;
    }
    
    public long getWeightSiblings()
    {
        return weightSiblings;
    }

    public long getEta()
    {
    	// Before any update there is no start time, so the estimate reads as unbounded.
    	if (!etaCalculated) {
    		return Long.MAX_VALUE;
    	} else {
    		return etaInMillis;
    	}
    }
    
    public CopyOnWriteArrayList<ProgressComponent> getChildren()
    {
    	return children;
    }

    public String toDisplayString()
    {
        return toDisplayString("");
    }

    private String toDisplayString(String spaces)
    {
        StringBuilder sb = new StringBuilder();

        // The label is the type's translation key when one was given, otherwise the tracked
        // object's class name.
        String displayMessage = key != null ? key.getTranslationKey() : progressableObject.getClass().getSimpleName();

        // Counts are shown only for non-percent units once some work is recorded, e.g. "Decode:
        // 40% (40/100 bytes)".
        if (progressUnit == ProgressUnit.PERCENT || numerator.get() == 0) {
            sb.append(String.format("%s%s: %d%%\n", spaces, displayMessage, getPercentDone()));
        } else {
            sb.append(String.format("%s%s: %d%% (%d/%d %s)\n", spaces, displayMessage, getPercentDone(), numerator.get(), denominator.get(), progressUnit.name().toLowerCase()));
        }

        if (children != null) {
            for (ProgressComponent child : children) {
                // Each level of children is indented four more spaces.
                sb.append(child.toDisplayString("    " + spaces));
            }
        }

        return sb.toString();
    }
}
