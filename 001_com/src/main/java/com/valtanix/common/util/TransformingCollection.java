package com.valtanix.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Takes source objects, transforms each one when it is added and keeps the result in the backing
 * collection. Iterating yields the transformed objects; the iterator's remove() removes from the
 * backing collection. Not synchronized.
 */
public class TransformingCollection<S, T> implements Iterable<T> {

	private final Transformation<S, T> transformation;
	private final Collection<T> items;

	public TransformingCollection(Transformation<S, T> transformation) {
		this(transformation, new LinkedList<T>());
	}

	/**
	 * @param items the backing collection; objects already in it are kept as they are
	 */
	public TransformingCollection(Transformation<S, T> transformation, Collection<T> items) {
		this.transformation = transformation;
		this.items = items;
	}

	public boolean add(S source) {
		return items.add(transformation.apply(source));
	}

	public boolean addAll(Collection<? extends S> sources) {
		boolean changed = false;
		for (S source : sources) {
			changed |= add(source);
		}
		return changed;
	}

	public void clear() {
		items.clear();
	}

	public int size() {
		return items.size();
	}

	public Iterator<T> iterator() {
		return items.iterator();
	}

	/**
	 * @return a read-only view of the transformed objects
	 */
	public Collection<T> getTransformedItems() {
		return Collections.unmodifiableCollection(items);
	}
}
