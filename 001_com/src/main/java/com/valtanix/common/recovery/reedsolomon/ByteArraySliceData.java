/*
 * Serves a byte array as big-endian 16-bit words: get and put each move two bytes. An odd trailing
 * byte is treated as the high byte of a final word whose low byte is zero.
 */
package com.valtanix.common.recovery.reedsolomon;

import java.nio.ByteBuffer;

public class ByteArraySliceData implements SliceData
{
	private ByteBuffer byteBuffer;
	private final long length;
	
	public ByteArraySliceData(byte[] fileData)
	{
		byteBuffer = ByteBuffer.wrap(fileData);
		length = fileData.length;
	}
	
	public int get()
	{
		if (byteBuffer.remaining() >= 2)
		{
			return byteBuffer.getShort() & 0xffff;
		}
		else if (byteBuffer.remaining() == 1)
		{
			int value = byteBuffer.get();
			if (value < 0)
			{
				value += 256;
			}
			// For example, a last byte of 0xAB is read as -85, corrected to 171, and returned as
			// 0xAB00.
			return value << 8;
		}
		else
		{
			return 0;
		}
	}

	public long getLength()
	{
		return length;
	}

	public void put(int value)
	{
		if (byteBuffer.remaining() >= 2)
		{
			byteBuffer.putShort((short)(value & 0xffff));
		}
		else if (byteBuffer.remaining() == 1)
		{
			byteBuffer.put((byte)(value >> 8));
		}
	}

	public boolean hasAvailable()
	{
		return byteBuffer.remaining() > 0;
	}

	public void close()
	{
		byteBuffer = null;
	}

	public void closeChannel()
	{
		// no-op
	}

	public long getReadEstimate()
	{
		// Rounds down, so 3 remaining bytes count as 1 word.
		return byteBuffer.remaining() / 2;
	}

}
