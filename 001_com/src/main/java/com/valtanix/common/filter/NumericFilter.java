package com.valtanix.common.filter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Holds a limit type, value and unit sequence applied to the listed columns; each stays null until
 * set.
 */
public class NumericFilter implements Cloneable {
    
    protected List<String> columnNames = new ArrayList<String>();
    protected Integer unitSequence;
    protected LimitType limitType;
    protected Integer value;

    /**
     * Creates an empty search filter.
     */
    public NumericFilter() { 
        
    }

    /**
     * Creates a copy of the given filter.
     * 
     * @param filter the filter to copy
     */
    public NumericFilter(NumericFilter filter) {
        
        setLimitType(filter.getLimitType());
        setUnitSequence(filter.getUnitSequence());
        // The column list is copied so the two filters can change their columns independently; a
        // source list set to null makes this throw.
        setPersistenceColumnsForCondition(new ArrayList<String>(filter.getPersistenceColumnsForCondition()));
        setValue(filter.getValue());
    }

    /**
     * @return the limitType
     */
    public LimitType getLimitType() {
        return limitType;
    }

    /**
     * @param limitType the limitType to set
     */
    public void setLimitType(LimitType limitType) {
        this.limitType = limitType;
    }

    /**
     * @return the value
     */
    public Integer getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(Integer value) {
        this.value = value;
    }

	public Integer getUnitSequence() {
		return unitSequence;
	}

	public void setUnitSequence(Integer unitSequence) {
		this.unitSequence = unitSequence;
	}

	/**
     * @return the persistence columns for the condition
     */
    public List<String> getPersistenceColumnsForCondition() {
        // Returns the live list, so adding columns here changes this filter.
        return columnNames;
    }

    /**
     * @param columnNames the persistence columns for the condition to set
     */
    public void setPersistenceColumnsForCondition(
            List<String> columnNames) {
        // Stores the given list without copying it.
        this.columnNames = columnNames;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

	/**
	 * Returns a copy made by the copy constructor and never calls Object.clone.
	 */
	protected Object clone() throws CloneNotSupportedException {
		
		return new NumericFilter(this);
	}

    /**
     * Enumeration for the limit types
     * 
     */
    public enum LimitType {
        
        MIN,
        MAX,
        EQUALS,
        NOTEQUALS;
    }
}
