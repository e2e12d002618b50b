/*
 * Stores fetched pages and reads or writes single items by absolute index.
 */
package com.valtanix.common.paging;

public interface PageCache<T>
{
	public void clear();
	

	public void addPage( Page<T> page );

	public T getItem( int index );

	public T setItem( T object, int index );

}
