/*
 * Throttles reads through one shared enum instance: setTargetRateInKbps sets the refill rate, caps
 * saved credit at five seconds of traffic and turns limiting on, and requestPermissionToRead
 * blocks until enough byte credit has built up. Credit is refilled lazily from elapsed time, under
 * the same monitor the setter holds.
 */
package com.valtanix.common.io;

import org.apache.log4j.Logger;

public enum RateLimiter {
	INSTANCE;
	private static final Logger log = Logger.getLogger(RateLimiter.class);
	
	private volatile boolean enabled = false;

	private static final double BURST_SIZE_FACTOR = 1.2;
	
	private double targetRateInBytesPerMillisecond;	// bytes/ms
	
	private long byteCapacity;
	// byte for free to consume
	private long byteCount = 0;
	
	private long timestamp;
	

	/** Blocks until the given number of bytes may be read */
	public void requestPermissionToRead(int bytes)
	{
		if (!enabled || bytes <= 0)
		{
			return;
		}
		log.trace(String.format("Requesting %d bytes on thread %d", bytes,
				Thread.currentThread().getId()));


		synchronized (this)
		{
			while (true)
			{
				long now = System.currentTimeMillis();
				// At 100 bytes/ms, 30 ms since the last refill earns 3000 bytes, capped at
				// byteCapacity.
				long rate = Math.round((now- timestamp) * targetRateInBytesPerMillisecond);
				byteCount = Math.min(byteCapacity, byteCount + rate);
				timestamp = now;
				
				log.trace(this);

				if (byteCount >=  bytes)
				{
					byteCount -= bytes;
					break;
				}

				// wait a bit to earn more bytes
				bytes = (int) (bytes - byteCount);
				// Banked bytes are spent toward the request: needing 1000 with 200 banked leaves
				// 800, so at 100 bytes/ms the thread sleeps 9 ms.
				byteCount = 0;
				try
				{
					Thread.sleep(Math.round(bytes / targetRateInBytesPerMillisecond) + 1);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return;
				}
			}

		}
	}

	
    public synchronized void setTargetRateInKbps(int targetRateInKbps)
    {
        // Kilobits per second divided by 8 gives bytes per millisecond: 800 kbps is 100 bytes/ms
        // with a 500000-byte cap; a rate of 0 or less disables limiting.
        targetRateInBytesPerMillisecond = targetRateInKbps / 8.0;
        // each 5 s's traffic amount
        byteCapacity = (long)(targetRateInBytesPerMillisecond * 5000);

        // Credit and clock restart only when limiting was off, so a rate change while on keeps
        // banked bytes.
        if (! enabled)
        {        	
        	byteCount = 0;
        	timestamp = System.currentTimeMillis();
        }
        log.info(String.format("Setting target rate to %d kbps (%f bytes per millisecond)",
            targetRateInKbps, targetRateInBytesPerMillisecond));
        setEnabled(targetRateInBytesPerMillisecond > 0);
    }
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("[byteCapacity:").append(byteCapacity);
		builder.append(", byteCount:").append(byteCount);
		builder.append(", timestamp:").append(timestamp);
		builder.append("]");
		return builder.toString();
	}
}
