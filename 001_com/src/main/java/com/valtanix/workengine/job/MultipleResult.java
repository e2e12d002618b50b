/*
 * Holds any number of values for one ResultField in a LinkedList, and hasMultipleEntries() always
 * answers true, so callers can tell it from a single-valued Result.
 */
package com.valtanix.workengine.job;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Result which holds on to multiple results of a certain type
 */
public class MultipleResult<T> extends Result<T> {
    
    private List<T> results;

    public MultipleResult(ResultField field) {
        super(field);
        results = new LinkedList<T>();
    }

    /**
     * Copies the collection's element references into a new list, so later changes to coll do not
     * affect this result.
     */
    public MultipleResult(Collection<T> coll, ResultField field) {
        super(field);
        results = new LinkedList<T>();
        results.addAll(coll);        
    }    
    
    public void addResult(T result) {
        results.add(result);
    }

    /**
     * Returns the live list, so changes made by the caller show up here.
     */
    public List<T> getResults() {
        return results;
    }

    @Override
    public boolean hasMultipleEntries() {
        return true;
    }    

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MultipleResult");
        builder.append("{results=").append(results);
        builder.append('}');
        return builder.toString();
    }
    
    
}
