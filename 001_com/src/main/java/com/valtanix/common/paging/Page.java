package com.valtanix.common.paging;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a larger result: the items from offset on, at most limit of them, out of total.
 * Absolute indexes count from the start of the whole result.
 */
public class Page<T> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;

	private final int offset;
	private final int limit;
	private final int total;
	private Pager<T> pager;

	public Page( List<T> items, int offset, int limit, int total )
	{
		super( items );
		this.offset = offset;
		this.limit = limit;
		this.total = total;
	}

	/**
	 * @return the number of items in the whole result
	 */
	public int getTotal()
	{
		return total;
	}

	/**
	 * @return offset / limit, so offset 300 with limit 100 is page 3
	 */
	public int getPageNumber()
	{
		return offset / limit;
	}

	public boolean containsAbsoluteIndex( int index )
	{
		return index >= offset && index < offset + size();
	}

	public T getByAbsoluteIndex( int index )
	{
		return get( index - offset );
	}

	public void setByAbsoluteIndex( int index, T object )
	{
		set( index - offset, object );
	}

	/**
	 * @param pager, source of the other pages of the same result
	 */
	public void setPager( Pager<T> pager )
	{
		this.pager = pager;
	}
}
