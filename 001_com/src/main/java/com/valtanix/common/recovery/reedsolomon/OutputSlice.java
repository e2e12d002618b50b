/*
 * Collects a slice's output words in one of two modes that cannot be mixed. In BUFFER mode the
 * whole slice is held as an int array for random access and is later streamed to the SliceData by
 * bufferWriteBack. In PUT mode each word goes straight to the SliceData. The first buffer access
 * or the first put fixes the mode; using the other mode after that throws RecoveryException.
 */
package com.valtanix.common.recovery.reedsolomon;

import com.valtanix.common.recovery.par2.RecoveryException;

public class OutputSlice {

	private final SliceData sliceData;
	private int absoluteSliceNumber = -1;

	private enum MODE {
		NONE, BUFFER, PUT
	};

	private int[] buffer;
	private MODE mode;
	private long length;
	private long wordLength;

	/**
	 * @return the absoluteSliceNumber
	 * @throws RecoveryException
	 *             if getAbsoluteSliceNumber called w/o a call to
	 *             setAbsoluteSliceNumber()
	 */
	public int getAbsoluteSliceNumber() {
		if (absoluteSliceNumber == -1)
			throw new RecoveryException(
					"getSliceNumber called w/o a call to setSliceNumber()");
		return absoluteSliceNumber;
	}

	/**
	 * @param absoluteSliceNumber
	 *            the absoluteSliceNumber to set
	 */
	public void setAbsoluteSliceNumber(int absoluteSliceNumber) {
		this.absoluteSliceNumber = absoluteSliceNumber;
	}

	public OutputSlice(SliceData sliceData) {
		this.sliceData = sliceData;
		length = sliceData.getLength();
		// Rounds an odd byte length up, so 5 becomes 6.
		wordLength = length + length % 2; // ensures even
		mode = MODE.NONE;
	}

	public long getLength() {
		return length;
	}

	public long getWordLength() {
		return wordLength;
	}

	private void createBuffer() {
		if (mode == MODE.PUT)
			throw new RecoveryException("Cannot mix BUFFER and PUT modes");
		if (this.buffer == null) {
			// Sized from wordLength through an int cast, and allocated once on first access.
			this.buffer = new int[(int) getWordLength()];
			this.mode = MODE.BUFFER;
		}
	}

	public int bufferGet(int index) {
		createBuffer();
		return buffer[index];
	}

	public void bufferSet(int index, int value) {
		createBuffer();
		buffer[index] = value;
	}

	public int[] getBuffer() {
		createBuffer();
		return buffer;
	}

	public void bufferWriteBack() {
		// Does nothing in NONE or PUT mode; in BUFFER mode each entry is passed to put, and the
		// SliceData drops anything beyond its length.
		if (mode == MODE.BUFFER) {
			for (int i : buffer)
				sliceData.put(i);
		}
	}

	public void put(int value) {
		if (mode == MODE.BUFFER)
			throw new RecoveryException("Cannot mix BUFFER and PUT modes");
		// Once set, later buffer calls throw.
		mode = MODE.PUT;
		sliceData.put(value);
	}

	public void close() {
		sliceData.close();
	}

	public boolean isDummy() {
		// True only when the backing data is a DummySliceData.
		return sliceData instanceof DummySliceData;
	}

}
