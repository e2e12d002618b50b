/*
 * Exposes a numeric size condition and declares units B, KB, MB and GB.
 */
package com.valtanix.common.filter;

public interface SizeFilter {

	public NumericFilter getSizeFilterCondition();
	
    public enum SizeFilterUnit {
        
        B,
        KB,
        MB,
        GB;
    }

}
