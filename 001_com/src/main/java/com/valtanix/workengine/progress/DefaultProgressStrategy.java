/*
 * Keeps a ProgressComponent's numerator and denominator up to date and decides when the component
 * emits an event. A leaf component takes direct numerator and denominator changes and emits only
 * when its whole-number percentage moves. A component with children rejects those calls and
 * instead recomputes its numerator as a weighted average of its children's percentages.
 * setComponent must be called before any other method.
 */
package com.valtanix.workengine.progress;

public class DefaultProgressStrategy implements ProgressStrategy 
{
    private ProgressComponent component;
    /**
     * Last percentage emitted for a leaf; it starts at -1 so the first update always emits, even
     * at 0%.
     */
    private int percentDone = -1;

    @Override
    public void setComponent(ProgressComponent component)
    {
        this.component = component;
    }

    @Override
    public void onChildUpdate()
    {
        validateComponent();

        long totalProgress = 0;
        long totalWeight = 0;
        for (ProgressComponent child : component.children) {
            // Weighted average example: a child at 50% with weight 1 and one at 80% with weight 3
            // give (50 + 240) / 4 = 72.
            long weightedPercentDone = child.getPercentDone() * child.getWeightSiblings();
            totalProgress += weightedPercentDone;
            totalWeight += child.getWeightSiblings();
        }

        // The parent's denominator stays at 100, so the stored numerator reads directly as a
        // percentage.
        component.numerator.set(totalProgress / totalWeight);

        // Always emit, even when the aggregated percentage did not change
        component.emit();
    }

    @Override
    public void onSetNumerator(long progress)
    {
        validateComponent();

        if (component.children == null) {
            component.numerator.set(progress);

            // Comparing percentages rather than raw counts limits events to one per percentage
            // point; going from 10 to 11 of 1000 stays at 1% and emits nothing.
            int newPercent = component.getPercentDone();
            if (percentDone != newPercent) {
                percentDone = newPercent;
                component.emit();
            }
        } else {
            throw new IllegalStateException(String.format("ProgressComponent %s has children.  It is illegal to call setNumerator()", component));
        }
    }

    @Override
    public void onIncrementNumerator(long progress)
    {
        validateComponent();

        if (component.children == null) {
            component.numerator.addAndGet(progress);
            int newPercent = component.getPercentDone();
            if (percentDone != newPercent) {
                percentDone = newPercent;
                component.emit();
            }
        } else {
            throw new IllegalStateException(String.format("ProgressComponent %s has children.  It is illegal to call incrementNumerator()", component));
        }
    }

    @Override
    public void onSetDenominator(long totalWork)
    {
        validateComponent();

        if (component.children == null) {
            component.denominator.set(totalWork);
        } else {
            throw new IllegalStateException(String.format("ProgressComponent %s has children.  It is illegal to call setDenominator()", component));
        }
    }

    protected void validateComponent()
    {
        if (component == null) {
            throw new IllegalStateException("setComponent() not called first!");
        }
    }
}
