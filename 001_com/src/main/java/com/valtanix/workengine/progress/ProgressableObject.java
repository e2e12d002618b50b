package com.valtanix.workengine.progress;

/**
 * Marker interface for objects whose progress is tracked by a ProgressComponent.
 */
public interface ProgressableObject
{
}
