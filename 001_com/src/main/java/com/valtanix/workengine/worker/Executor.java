/*
 * Contract for executors; Comparable sets their order in a worker's priority queue.
 */
package com.valtanix.workengine.worker;

public interface Executor extends Comparable
{
    long getId();
    long getPriority();
    void startup();
    void finishSession();
    ExecutorType getType();
}
