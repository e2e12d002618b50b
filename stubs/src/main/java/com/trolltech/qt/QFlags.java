// Stand-in for Qt Jambi 4 (headless, see README): QFlags.
package com.trolltech.qt;

public abstract class QFlags<T extends QtEnumerator> implements Cloneable {
	private int value;

	protected QFlags(T... args) {
		set(args);
	}

	public final void set(T... ts) {
		for (T t : ts)
			value |= t.value();
	}

	public final void set(QFlags<T> other) {
		value |= other.value;
	}

	public final void clear(T... ts) {
		for (T t : ts)
			value &= ~t.value();
	}

	public final boolean isSet(T... ts) {
		for (T t : ts) {
			if ((value & t.value()) != t.value())
				return false;
		}
		return true;
	}

	public final int value() {
		return value;
	}

	public final void setValue(int value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && ((QFlags<?>) other).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + value + ")";
	}
}
