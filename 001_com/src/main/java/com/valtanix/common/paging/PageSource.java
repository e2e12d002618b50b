/*
 * Loads one page of items from an offset and a page number.
 */
package com.valtanix.common.paging;

public interface PageSource<T>
{
	public Page<T> loadPage( int offset, int pageNumber );

}
