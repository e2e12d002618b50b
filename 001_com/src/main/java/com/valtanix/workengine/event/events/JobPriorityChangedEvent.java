package com.valtanix.workengine.event.events;

/**
 * When a Job's priority is changed this event is generated and all it related Caches should be clear
 * accordingly for that Job.
 */
public class JobPriorityChangedEvent extends MimoEvent {
}
