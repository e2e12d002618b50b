/*
 * Declares an empty class with no fields or methods.
 */
package com.valtanix.nntp.model;

public class Range {

}
