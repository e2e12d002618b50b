/*
 * Owns the process-wide event bus and the id counters used across the work engine. The static
 * initializer registers a ThreadSafeEventService under the Swing event service name, and that
 * service runs an optional callback after its normal exception handling. getEventService() looks
 * up and caches the bus, the counters hand out sequential ids starting at 0, and a debug-only
 * listener logs events per thread.
 */
package com.valtanix.workengine.event;

import com.valtanix.workengine.event.events.MimoEvent;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.bushe.swing.event.EventService;
import org.bushe.swing.event.EventServiceExistsException;
import org.bushe.swing.event.EventServiceLocator;
import org.bushe.swing.event.ThreadSafeEventService;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class EventMaster {

	private static EventService eventService;

	private static final Logger log = Logger.getLogger(EventMaster.class);

	private static AtomicLong nextEventId = new AtomicLong(0);
	private static AtomicLong nextActivityId = new AtomicLong(0);
	private static AtomicLong nextJobId = new AtomicLong(0);
	private static AtomicInteger nextConnectionId = new AtomicInteger(0);

	private static EventLogger eventLogger;
	
	private static Runnable onException = null;

	static {
    	try {
    		// Overrides handleException so that the default handling runs first, then the
    		// onException hook runs if one has been set.
    		ThreadSafeEventService preferredTypeOfEventService = new ThreadSafeEventService() {
	    				@Override
	    				protected void handleException(String topic,
	    						Object eventObject, String baseName,
	    						Object subscriber, Throwable t, StackTraceElement[] attributions,
	    						String deadReferenceAnalysis) {
	    					super.handleException(topic, eventObject, baseName, subscriber, t, attributions, deadReferenceAnalysis);
	    					if (onException != null)
	    						onException.run();
	    				}
    				};
			EventServiceLocator.setEventService(EventServiceLocator.SERVICE_NAME_SWING_EVENT_SERVICE, preferredTypeOfEventService);
			
			// Decided once, at class load: the logging listener is created only if debug or trace
			// is enabled at that moment, and raising the level later does not add it.
			if (log.isDebugEnabled() || log.isTraceEnabled()) {
				log.trace("Starting EventMaster monitoring service");
	    	    eventLogger = new EventLogger();
			}
			
		} catch (EventServiceExistsException e) {
			// If a service already exists under that name, class initialization fails with this
			// Error, and later uses of EventMaster throw NoClassDefFoundError.
			throw new Error("Failed to set the event service to the preferred thread safe version", e);
		} 
	}
	
	public static class EventLogger {
	
	    public EventLogger() {
	        // process annotations
	        AnnotationProcessor.process(this);
	    }
	
	    @EventSubscriber(eventClass = MimoEvent.class)
	    public void listenToEventBus(MimoEvent theEvent) {
	    	String threadName = Thread.currentThread().toString();
	    	long listenerCount = getEventService().getSubscribers(theEvent.getClass()).size();
			Boolean dumpOutEvents = traceEvents.get();
	        // Logs when debug is on and the event's class has more than 50 subscribers, or when
	        // trace is on and the current thread opted in through setTraceEvents(true). An unset
	        // thread value counts as false. Messages are cut to 250 characters plus an ellipsis,
	        // and both cases log at debug level.
	        if ((log.isDebugEnabled() && (listenerCount > 50) ) 
	        	|| 
	        	(log.isTraceEnabled() && (dumpOutEvents != null && dumpOutEvents))){
	        	String message = String.format("%s (thread=%s, listenerCount=%d): %s", new Date(), threadName, listenerCount, theEvent.toString());
	        	if (message.length() > 250) {
	        		message = message.substring(0, 250) + "...";
	        	}
	        	log.debug(message);
	        }
	    }

	}
	
	private EventMaster() {
		;
	}
	
	public static EventService get() {
		return getEventService();
	}
	
	public static void setOnException(Runnable onException) {
		EventMaster.onException = onException;
	}
	
	/**
	 * Double-checked lazy lookup: the locator is called only while no service is cached, and later
	 * calls return the cached one.
	 */
	public static EventService getEventService() {
		if (eventService == null) {
			synchronized(EventMaster.class) {
				if (eventService == null) {
					eventService = EventServiceLocator.getEventBusService();
				}
			}
		}
		
		return eventService;
	}
	
	/**
	 * getAndIncrement returns the value before incrementing, so the first id is 0, the next is 1,
	 * and so on.
	 */
	public static long getNextEventId() {
		return nextEventId.getAndIncrement();
	}
	
	public static long getNextActivityId() {
		return nextActivityId.getAndIncrement();
	}
	
	public static long getNextJobId() {
		return nextJobId.getAndIncrement();
	}
	
	/**
	 * This counter is an int, so after Integer.MAX_VALUE it wraps to Integer.MIN_VALUE and
	 * continues with negative ids.
	 */
	public static int getNextConnectionId() {
		return nextConnectionId.getAndIncrement();
	}

	
	/**
	 * A flag held per thread: each thread must set it itself, and it stays set for that thread
	 * until changed.
	 */
	private static ThreadLocal<Boolean> traceEvents = new ThreadLocal<Boolean>();

	public static void setTraceEvents(boolean value) {
		traceEvents.set(value);
	}
	
}
