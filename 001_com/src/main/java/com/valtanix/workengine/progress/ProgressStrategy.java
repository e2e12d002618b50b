/*
 * Callbacks a ProgressComponent makes when its counts or children change, after binding through
 * setComponent.
 */
package com.valtanix.workengine.progress;

public interface ProgressStrategy 
{
    void setComponent(ProgressComponent component);
    void onChildUpdate();
    void onSetNumerator(long progress);
    void onIncrementNumerator(long progress);
    void onSetDenominator(long totalWork);
}
