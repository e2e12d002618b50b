/*
 * Logs each borrow and return from a commons-pool GenericObjectPool at debug level, along with a
 * running count of objects still handed out.
 */
package com.valtanix.logging;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class LoggingGenericObjectPool extends GenericObjectPool {
	private static final Logger log = Logger.getLogger(LoggingGenericObjectPool.class);
	/**
	 * Counts borrows minus returns. It rises only after the parent borrow succeeds, but it falls
	 * before the parent return runs.
	 */
	private AtomicInteger borrowed = new AtomicInteger(0);
	@Override
	public Object borrowObject() throws Exception {
		Object o = super.borrowObject();
		log.debug(String.format("Borrowed (outstanding=%d): %s", borrowed.incrementAndGet(), o));
		return o;
	}
	
	@Override
	public void returnObject(Object o) throws Exception {
		log.debug(String.format("Returned (outstanding=%d): %s", borrowed.decrementAndGet(), o));
		super.returnObject(o);
	}
}
