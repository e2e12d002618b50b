package com.valtanix.common.recovery.par2;

import com.valtanix.common.util.LRUMap;

import java.nio.ByteBuffer;

/**
 * CRC over a fixed-size window that can move forward one byte at a time with slide() instead of
 * rehashing the whole window. Call clear(), then update() with exactly blockSize bytes, before
 * using slide().
 */
public class SlidingCRC32
{
	static private final int POLYNOMIAL = 0xedb88320;

	static private int[] crcTable;

	static
	{
		createCrcTable();
	}

	/**
	 * Tables for one block size. slideTable[b] is the contribution of byte b after it has passed
	 * through blockSize zero bytes. slideMask is the preset 0xffffffff carried the same distance,
	 * and slide() XORs it out and back in.
	 */
	private class SlideInfo
	{
		public SlideInfo(int blockSize)
		{
			// Generate the lookup table for the sliding calculation
			for (int index = 0; index < 256; index++)
			{
				// Initialise our CRC for this value
				int table = crcTable[index];

				// Calculate the CRC for (blocksize) zero bytes beginning with
				// this one.
				for (int count = 0; count < blockSize; count++)
				{
					table = table >>> 8 ^ crcTable[table & 0xff];
				}

				// Results
				slideTable[index] = table;
			}

			int CRC = 0xffffffff;

			// Carry the initial CRC value across (blocksize) zero bytes
			for (int count = 0; count < blockSize; count++)
			{
				CRC = CRC >>> 8 ^ crcTable[CRC & 0xff];
			}

			slideMask = CRC;
		}

		private int[] slideTable = new int[256];

		public int getSlideMask()
		{
			return slideMask;
		}

		private int slideMask;

		public int[] getSlideTable()
		{
			return slideTable;
		}
	}

	/**
	 * Slide table and mask
	 */
	private int[] slideTable;
	private int slideMask;

	/**
	 * Current crc hash
	 */
	private int currentHash;

	/**
	 * At most 5 block sizes are cached, shared by all instances. Building one costs 256 ×
	 * blockSize table steps, so blockSize 4096 takes about a million.
	 */
	private static LRUMap<Integer, SlideInfo> slideTables = new LRUMap<Integer, SlideInfo>(5);
	
	public SlidingCRC32(int blockSize)
	{
		// Find or create the appropriate lookup table
		SlideInfo slideInfo = null;
		// Lookup and insert happen under one lock, so two threads never build the same table at
		// the same time.
		synchronized (slideTables)
		{
			slideInfo = slideTables.get(blockSize);
			if (slideInfo == null)
			{
				slideInfo = new SlideInfo(blockSize);
				slideTables.put(blockSize, slideInfo);
			}
		}

		this.slideTable = slideInfo.getSlideTable();
		this.slideMask = slideInfo.getSlideMask();
		clear();
	}

	public void clear()
	{
		currentHash = 0xffffffff;
	}

	public void update(byte b)
	{
		// A negative byte sign-extends, but & 0xff keeps only its low 8 bits, so the table index
		// stays within 0..255.
		currentHash = currentHash >>> 8 ^ crcTable[(currentHash ^ b) & 0xff];
	}

	public void update(ByteBuffer buf)
	{
		while (buf.hasRemaining())
		{
			update(buf.get());
		}
	}

	public void update(ByteBuffer buf, int length)
	{
		while (buf.hasRemaining() && length > 0)
		{
			update(buf.get());
			length--;
		}
	}

	public void slide(byte outByte, byte inByte)
	{
		currentHash = (slideMask ^ currentHash) >>> 8 
			^ 
			crcTable[(slideMask ^ currentHash ^ inByte) & 0xff] 
			^ 
			slideTable[outByte & 0xff] 
			^ 
			slideMask;
	}

	public long getValue()
	{
		// Final inversion. The mask keeps the long in 0..2^32-1; for example, currentHash 0 gives
		// 0xffffffff.
		return ~currentHash & 0xffffffffl;
	}

	static private void createCrcTable()
	{
		crcTable = new int[256];

		for (int i = 0; i < 256; i++)
		{
			// ^ is an XOR: 0^0=0, 1^0=1, 0^1=1, 1^1=0
			// >>> is an unsigned shift right
			int r = i;
			for (int j = 0; j < 8; j++)
			{
				r = r >>> 1 ^ ((r & 1) != 0 ? POLYNOMIAL : 0);
			}

			crcTable[i] = r;
		}
	}
}
