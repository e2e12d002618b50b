/*
 * Rations tokens: tryGetTokens takes up to the requested amount from an atomic counter without
 * blocking, and getTokens falls back to a fair lock under which it refills from elapsed time and
 * retries every 10 ms. The bucket starts empty, and both refills and returned tokens are capped at
 * maxTokens.
 */
package com.valtanix.common.io;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class TokenBucket
{
	private static final Logger log = Logger.getLogger(TokenBucket.class);
	private final AtomicInteger currentTokens;
	private final int maxTokens;
	private final int tokensPerFill;
	private final int fillIntervalMilliseconds = 100;
	private long lastFillTimeMilliseconds;

	private final Lock lock = new ReentrantLock(true);

	/**
	 * tokensPerSecond is split into 100 ms fills, rounded to whole tokens: 1000 per second gives
	 * 100 tokens per fill.
	 */
	public TokenBucket(int maxTokens, int tokensPerSecond)
	{
		currentTokens = new AtomicInteger();
		this.maxTokens = maxTokens;

		// one fill every 100 ms
		tokensPerFill = Math.round(tokensPerSecond * 0.1F);
		lastFillTimeMilliseconds = System.currentTimeMillis();
	}

	/*
	 * Takes up to the desired number of tokens without blocking.
	 * 
	 * @return the number of tokens granted, 0 if none are available
	 */
	public int tryGetTokens(int desiredTokens)
	{
		int current, updated, granted;
		do
		{
			current = currentTokens.get();
			if (current <= 0)
			{
				return 0;
			}

			// Grants the smaller of what is held and what is asked, so a request for 500 with 120
			// held gets 120.
			granted = current < desiredTokens ? current : desiredTokens;
			updated = current - granted;
		} while (!currentTokens.compareAndSet(current, updated));

		log.debug("Acquired tokens: " + granted);
		return granted;
	}

	public int getTokens(int desiredTokens)
	{
		int granted = tryGetTokens(desiredTokens);
		if (granted > 0)
		{
			// fast path
			return granted;
		} 
		// slow path
		lock.lock();
		try
		{
			for(;;)
			{
				// Only lock holders refill, so lastFillTimeMilliseconds is touched by one thread
				// at a time, and the fair lock favours the longest-waiting thread.
				tryToFill();
				granted = tryGetTokens(desiredTokens);
				if(granted > 0)
				{
					break;
				}

				// no tokens - wait
				try
				{
					Thread.sleep(10l);
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the wait with the interrupt status kept; no tokens are
					// granted.
					Thread.currentThread().interrupt();
					break;
				}
			}
			return granted;
		}
		finally
		{
			lock.unlock();
		}
	}

	public void returnUnusedTokens(int num)
	{
		addTokens(num);
	}

	private int addTokens(int amount)
	{
		int current, updated;
		do
		{
			current = currentTokens.get();
			updated = current + amount;
			if (updated > maxTokens)
			{
				updated = maxTokens;
			}
		} while (!currentTokens.compareAndSet(current, updated));
		return updated - current;
	}

	private void tryToFill()
	{
		long now = System.currentTimeMillis();
		int millisecondsSinceLastFill = (int) (now - lastFillTimeMilliseconds);
		if (millisecondsSinceLastFill > fillIntervalMilliseconds)
		{
			final float millisecondsSinceLastFillF = millisecondsSinceLastFill;
			final float fillIntervalMillisecondsF = fillIntervalMilliseconds;
			// Tokens scale with time passed: 250 ms at 100 tokens per fill adds 250, then capped
			// at maxTokens.
			final float ratioSinceLastFill = millisecondsSinceLastFillF / fillIntervalMillisecondsF;
			final float tokensToAddF = ratioSinceLastFill * tokensPerFill;
			final int tokensToAdd = Math.round(tokensToAddF);
			addTokens(tokensToAdd);
			lastFillTimeMilliseconds = now;
		}
	}
}
