/*
 * Maps each persisted task column to a persistence name, a getter on Task and a java.sql.Types
 * code, for use as a TypedField. CLASS_NAME stores the fully qualified name of the runtime class.
 * That is the same form TaskFilter.addFilterType adds, so type filters match stored rows. Values
 * are returned as the getters give them: STATUS yields the Status object and PARAMETERS the task's
 * map itself.
 */
package com.valtanix.browser.task;

import com.valtanix.common.dao.spring.TypedField;

import java.sql.Types;

public enum TaskField implements TypedField<Task> {
    ID("id") {
        public Object getValue(Task task) {
            return task.getId();
        }
        public int getSqlType() {
            return Types.BIGINT;
        }
    },
    CLASS_NAME("className") {
        public Object getValue(Task task) {
            return task.getClass().getName();
        }
        public int getSqlType() {
            return Types.VARCHAR;
        }
    },
    STATUS("status") {
        public Object getValue(Task task) {
            return task.getStatus();
        }
        public int getSqlType() {
            return Types.INTEGER;
        }
    },
    PRIORITY_ORDER("priorityOrder") {
        public Object getValue(Task task) {
            return task.getPriorityOrder();
        }
        public int getSqlType() {
            return Types.INTEGER;
        }
    },
    START_DATE("startDate") {
        public Object getValue(Task task) {
            return task.getStartDate();
        }
        public int getSqlType() {
            return Types.TIMESTAMP;
        }
    },
    FINISH_DATE("finishDate") {
        public Object getValue(Task task) {
            return task.getFinishDate();
        }
        public int getSqlType() {
            return Types.TIMESTAMP;
        }
    },
    PARAMETERS("parameters") {
        public Object getValue(Task task) {
            return task.getParameters();
        }
        public int getSqlType() {
            return Types.LONGVARCHAR;
        }
    };

    private String persistenceName;
    
    private TaskField(String persistenceName) {
        this.persistenceName = persistenceName;
    }
    
    public String getPersistenceName() {
        return persistenceName;
    }
    /**
     * Returns ID for every constant, so ID is the key field whichever field is asked.
     */
    public TypedField<Task> getIdentifier() {
        return ID;
    }
}
