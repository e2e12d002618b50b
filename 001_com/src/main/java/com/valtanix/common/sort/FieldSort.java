/*
 * Writes one field's sort term as its persistence name, a space and the order's text. With
 * reverseNulls set, this term is preceded by a case expression that yields 1 for null values and 0
 * for all others.
 */
package com.valtanix.common.sort;

import com.valtanix.common.Field;

public class FieldSort implements Sort
{
    private final Field<?> field;
    private final SortOrder order;
    private boolean reverseNulls = false;
    
    public FieldSort(Field<?> field, SortOrder order)
    {
        this.field = field;
        this.order = order;
    }
        
    public FieldSort(Field<?> field, SortOrder order, boolean reverseNulls)
    {
    	this(field, order);
    	// The chained constructor sets field and order first; this one only adds the null
    	// handling.
    	this.reverseNulls = reverseNulls;
    }

    public void appendToQueryStringBuilder(StringBuilder queryStringBuilder, String tablePrefix)
    {
    	if(field == null && tablePrefix != null) {
    		queryStringBuilder.append(tablePrefix + ", ");
    	}
    	
    	//Adds an extra sort criteria that will be zero for
    	//non-null values and one for null values
    	if (reverseNulls) { 
    		queryStringBuilder.append("(case when ").append(field.getPersistenceName()).append(" is null then 1 else 0 end), ");
        }
    	
        queryStringBuilder.append(field.getPersistenceName());
        queryStringBuilder.append(" ");
        queryStringBuilder.append(order.toString());
    }

    public String toString()
    {
        return "Sort: " + field.getPersistenceName() + " " + order.toString();
    }
    
    public boolean equals(Object o) {
    	if(o == null || !(o instanceof FieldSort)) {
    		return false;
    	}
    	
    	FieldSort fs = (FieldSort) o;
    	// reverseNulls is not compared, so two sorts that differ only in null handling are equal.
    	return field.equals(fs.field) && order.equals(fs.order);
    }
}
