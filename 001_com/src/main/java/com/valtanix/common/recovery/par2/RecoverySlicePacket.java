/*
 * Reads one recovery slice packet from a file. load() opens its own channel, seeks past the
 * 64-byte header at the packet's offset, checks that the body holds at least 4 bytes, reads the
 * little-endian int exponent, and closes the channel. getRecoverySlice() pairs that exponent with
 * the data 68 bytes into the packet, sized by whatever setSliceSize last stored (0 if it was never
 * called). equals and hashCode extend the base packet's comparison with the exponent.
 */
package com.valtanix.common.recovery.par2;

import com.valtanix.common.recovery.reedsolomon.FileBackedSliceData;
import com.valtanix.common.recovery.reedsolomon.RecoverySlice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;

public class RecoverySlicePacket extends Packet
{
	private final static Logger log = Logger.getLogger(RecoverySlicePacket.class);
	
	/**
	 * Stays 0 until load() runs; it is passed into each RecoverySlice and compared in equals.
	 */
	private int exponent;
	// length of the whole stored slice's entire block of data, long
	private long sliceSize;
	// opened lazily by getRecoverySlice(), which reads the slice data
	// from the file through a FileBackedSliceData
	private FileChannel recoverySliceChannel;
	
	public RecoverySlicePacket(File file, long dataOffset, PacketHeader header)
	{
		super(file, dataOffset, header);
	}
	
	@Override
	public void load()
	{
		FileChannel fileChannel = null;
	    try
	    {
	    	log.debug("RecoverySlicePacket opening fileChannel for " + containingFile.getName());
	    	fileChannel = new FileInputStream(containingFile).getChannel();
	    	// skip the 64-byte packet header
		    fileChannel.position(fileOffset + 64L);
		    // the packet body starts with the 4-byte exponent, followed by the slice data
		    if (packetHeader.getLength() - 64L < 4L)
		    {
		    	// For example, a header length of 66 leaves only 2 body bytes, fewer than the
		    	// exponent needs, so loading stops here.
		    	throw new RecoveryException("RecoverySlicePacket too short: " + packetHeader.getLength());
		    }
		    ByteBuffer exponentBuffer = ByteBuffer.allocate(4);
		    exponentBuffer.order(ByteOrder.LITTLE_ENDIAN);
		    fileChannel.read(exponentBuffer);
		    // Switches the buffer from filling to reading, so getInt starts from the first byte
		    // read.
		    exponentBuffer.flip();
		    exponent = exponentBuffer.getInt();
			if (log.isDebugEnabled())
		    {
		      log.debug("Loaded RecoverySlicePacket with exponent: " + exponent);
		    }
	    }
	    catch (FileNotFoundException e)
	    {
	      throw new RecoveryException(e);
	    }
	    catch (IOException e)
	    {
	      throw new RecoveryException(e);
	    }
	    finally
	    {
	      // Runs on every path, so this method's channel is never left open; a failure to close is
	      // wrapped like the read errors.
	      if (fileChannel != null)
	      {
	        try
	        {
	          fileChannel.close();
	        }
	        catch (IOException e)
	        {
	          throw new RecoveryException(e);
	        }
	      }
	    }
	}
	
	public void setSliceSize(long sliceSize)
	{
		this.sliceSize = sliceSize;
	}
	
	public RecoverySlice getRecoverySlice()
	{
		// The channel is opened on the first call and reused by every later call, so all returned
		// slices share it; load() never touches it.
		if (recoverySliceChannel == null)
		{
			try
			{
				log.debug("recoverySlicePacket recoverySliceChannel creating new FileInputStream for " + containingFile.getName());
				recoverySliceChannel = new FileInputStream(containingFile).getChannel();
			}
			catch (FileNotFoundException e)
			{
				throw new RecoveryException(e);
			}
		}
		// slice data follows the packet header and the 4-byte exponent
		return new RecoverySlice(new FileBackedSliceData(recoverySliceChannel,
				fileOffset + 64L + 4L,
				sliceSize), exponent);
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (int) (exponent ^ (exponent >>> 32));
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Compares exact classes rather than using instanceof, so an instance of a subclass never
		// equals this class.
		if (getClass() != obj.getClass())
			return false;
		RecoverySlicePacket other = (RecoverySlicePacket) obj;
		if (exponent != other.exponent)
			return false;
		return true;
	}
}
