/*
 * Hashes each UTF-16 char of a string in order and returns the 32-bit result as a non-negative
 * long.
 */
package com.valtanix.common.hash;

/**
 * Implements the 32 bit FNV-1a hash.
 * 
 */
public class FNVHash implements Hash {

    private static final int kFNVOffset = -2128831035;
    private static final int kFNVPrime = 16777619;

    public long hash(String s) {
        
        int hash = kFNVOffset;
        for (int i = 0; i < s.length(); ++i) {
            
            hash ^= 0xFFFF & s.charAt(i);
            // The int multiply wraps on overflow, which keeps the running hash within 32 bits.
            hash *= kFNVPrime;
        }
        
        // remove negative numbers
        return ((long)hash) & 0xFFFFFFFFl;
    }
}
