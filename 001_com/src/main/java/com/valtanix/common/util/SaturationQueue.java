package com.valtanix.common.util;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A FIFO queue of at most capacity elements; adding to a full queue drops the oldest element.
 */
public class SaturationQueue<E> extends AbstractQueue<E> {

	private final int capacity;
	private final LinkedList<E> elements = new LinkedList<E>();

	public SaturationQueue(int capacity) {
		this.capacity = capacity;
	}

	/**
	 * Only the newest capacity elements of initial are kept.
	 */
	public SaturationQueue(int capacity, Collection<? extends E> initial) {
		this(capacity);
		addAll(initial);
	}

	public boolean offer(E element) {
		elements.addLast(element);
		if (elements.size() > capacity) {
			elements.removeFirst();
		}
		return true;
	}

	public E poll() {
		return elements.pollFirst();
	}

	public E peek() {
		return elements.peekFirst();
	}

	@Override
	public Iterator<E> iterator() {
		return elements.iterator();
	}

	@Override
	public int size() {
		return elements.size();
	}
}
