/*
 * Contract for mapping a string to a long hash value.
 */
package com.valtanix.common.hash;

public interface Hash {
    
    public long hash(String s);
}
