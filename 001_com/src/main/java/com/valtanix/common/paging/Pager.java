/*
 * Returns one page of items for a given page number and page size.
 */
package com.valtanix.common.paging;

public interface Pager<T>
{
	
	
	public Page<T> getPage( int pageNumber, int pageSize );
	
}
