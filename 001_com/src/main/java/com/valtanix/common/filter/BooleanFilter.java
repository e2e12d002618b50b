package com.valtanix.common.filter;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Holds an on/off condition; false until set.
 */
public class BooleanFilter implements Cloneable {

    protected boolean value;

    /**
     * Creates an empty search filter.
     */
    public BooleanFilter() {

    }

    /**
     * Creates a copy of the given filter.
     * 
     * @param filter the filter to copy
     */
    public BooleanFilter(BooleanFilter filter) {

        setValue(filter.getValue());
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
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

		return new BooleanFilter(this);
	}
}
