/*
 * Joins every per-criterion condition accessor into one type and redeclares clone as public so
 * callers can copy filters.
 */
package com.valtanix.common.filter;

/**
 * 
 * Basic search filter.
 * 
 */
public interface SearchFilter extends KeyWordFilter, MessageToggleFilter, DocumentToggleFilter, ImageToggleFilter, AudioToggleFilter, VideoToggleFilter, UnknownToggleFilter, ArchiveToggleFilter, SizeFilter, AgeFilter, Cloneable {
	
	Object clone() throws CloneNotSupportedException;
}
