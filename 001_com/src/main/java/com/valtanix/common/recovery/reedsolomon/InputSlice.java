/*
 * A slice identified by its number, absolute number, CRC and MD5 hash, whose words are read one at
 * a time from a SliceData. A status starts as BAD until a caller sets it. When copyTo is set,
 * every word read is also written into that OutputSlice, so reading a slice can copy it at the
 * same time. The constructor that takes only SliceData leaves both numbers at -1, and
 * getSliceNumber then throws.
 */
package com.valtanix.common.recovery.reedsolomon;

import com.valtanix.common.recovery.par2.Md5Hash;
import com.valtanix.common.recovery.par2.RecoveryException;

import java.io.IOException;

/**
 * A slice which may or may not exist in the real file.
 */
public class InputSlice {

	public enum Status {
		GOOD, BAD
	};

	private SliceData sliceData;
	private Status status = Status.BAD;
	/**
	 * -1 marks a slice number that was never set.
	 */
	private int sliceNumber = -1;
	private int absoluteSliceNumber = -1;

	/**
	 * May be less than size if this is the last slice.
	 */
	private long sliceSize;

	private long crc;

	private Md5Hash md5Hash;

	/**
	 * Optional target that receives a copy of every word returned by get.
	 */
	private OutputSlice copyTo;

	public int getSliceNumber() {
		if (sliceNumber == -1)
			throw new RecoveryException(
					"getSliceNumber called w/o a call to setSliceNumber()");
		return sliceNumber;
	}

	public void setSliceSize(long size) {
		this.sliceSize = size;
	}

	public long getSliceSize() {
		return sliceSize;
	}

	public void setCopyTo(OutputSlice o) {
		this.copyTo = o;
	}



	/**
	 * Both numbers stay at -1 here, so getSliceNumber fails on slices built this way.
	 */
	public InputSlice(SliceData sliceData) {
		this.sliceData = sliceData;
	}

	public InputSlice(int sliceNumber, int absoluteSliceNumber, long crc,
			Md5Hash md5Hash) {
		super();
		this.sliceNumber = sliceNumber;
		this.crc = crc;
		this.md5Hash = md5Hash;
		this.absoluteSliceNumber = absoluteSliceNumber;
	}

	public InputSlice(int sliceNumber, int absoluteSliceNumber, long crc,
			Md5Hash md5Hash, SliceData sliceData) {
		this(sliceNumber, absoluteSliceNumber, crc, md5Hash);
		this.sliceData = sliceData;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setSliceData(SliceData sliceData) {
		this.sliceData = sliceData;
	}

	/**
	 * The copy is written before the word is returned, so the target stays in step with every
	 * read.
	 */
	public int get() throws IOException {
		int get = sliceData.get();
		if (copyTo != null) {
			copyTo.put(get);
		}
		return get;
	}

	public boolean hasAvailable() {
		return this.sliceData.hasAvailable();
	}

	public void close() {
		this.sliceData.close();
	}

	public void closeChannel() {
		this.sliceData.closeChannel();
	}

	public long getReadEstimate() {
		return this.sliceData.getReadEstimate();
	}

	public long getCrc() {
		return crc;
	}

	public Md5Hash getMd5Hash() {
		return md5Hash;
	}

	public int getAbsoluteSliceNumber() {
		return absoluteSliceNumber;
	}

}
