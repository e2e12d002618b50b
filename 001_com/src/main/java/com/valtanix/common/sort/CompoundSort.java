/*
 * Joins several Sort objects into one list of sort terms, in the order they were given. Two
 * CompoundSorts are equal only when they hold equal sorts in the same positions.
 */
package com.valtanix.common.sort;

/**
 * Takes two or more Sorts 
 *
 */
public class CompoundSort implements Sort
{
    private final Sort[] sorts;

    public CompoundSort(Sort... sorts)
    {
        this.sorts = sorts;
    }

    public void appendToQueryStringBuilder(StringBuilder queryStringBuilder, String tablePrefix)
    {
        for (int i = 0; i < sorts.length; i++)
        {
            sorts[i].appendToQueryStringBuilder(queryStringBuilder, null); // table prefix is not passed on
            // The separator goes only between terms, so three sorts give "a, b, c" with no
            // trailing comma.
            if (i + 1 < sorts.length) { queryStringBuilder.append(", "); }
        }
    }

    public String toString()
    {
        StringBuilder tweetToString = new StringBuilder();
        for (Sort s : sorts)
        {
            // Child strings are concatenated with no separator between them.
            tweetToString.append(s.toString());
        }

        return tweetToString.toString();
    }
    
    public boolean equals(Object o) {
    	if(null == o || !(o instanceof CompoundSort)) {
    		return false;
    	}
    	
    	CompoundSort cs = (CompoundSort) o;
    	if(sorts.length != cs.sorts.length) {
    		return false;
    	}
    	
    	for(int i = 0; i < sorts.length; i++) {
    		if(!sorts[i].equals(cs.sorts[i])) {
    			return false;
    		}
    	}
    	
    	return true;
    }
}
