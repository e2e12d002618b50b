/*
 * Task states, each with a fixed integer used for persistence, as TaskFilter does when it filters
 * by status. The static block fills the map from integer back to constant and runs after all
 * constants exist. Looking up an unknown value such as 6 returns null.
 */
package com.valtanix.browser.task;

import java.util.HashMap;
import java.util.Map;

/**
 * The list of possible status values of a given task.
 */
public enum Status {
    PENDING(0),
    STOPPED(1),
    RUNNING(2),
    CANCELLED(3),
    ERROR(4),
    SUCCESS(5);

    private static Map<Integer, Status> persistentValueMap = new HashMap<Integer, Status>();

    static {
        for (Status status : values()) {
            persistentValueMap.put(status.getPersistentValue(), status);
        }
    }

    public static Status lookupByPersistentValue(int persistentValue) {
        return persistentValueMap.get(persistentValue);
    }

    private Status(int persistentValue) {
        this.persistentValue = persistentValue;
    }

    private int persistentValue;

    public int getPersistentValue() {
        return persistentValue;
    }
}
