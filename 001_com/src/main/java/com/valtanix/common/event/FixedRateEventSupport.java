/*
 * Singleton SharedEventSupport that delivers asynchronously. raiseEvent only queues the event in a
 * set kept per listener, and one scheduled thread drains every listener's set each interval and
 * calls receiveEvent on that thread. Registration is inherited, so an event reaches only listeners
 * registered for its source when it is raised.
 */
package com.valtanix.common.event;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class FixedRateEventSupport extends SharedEventSupport implements EventSupport {

	private static final Logger log = Logger.getLogger(FixedRateEventSupport.class);

	private static long DEFAULT_UPDATE_INTERVAL_MILLISECONDS = 1000;

	/**
	 * Created eagerly at class load, which also starts the dispatcher thread; the interval field
	 * is declared above, so it already holds 1000 when this runs.
	 */
	private static final FixedRateEventSupport instance = new FixedRateEventSupport();

	public static FixedRateEventSupport getInstance() {

		return instance;
	}

	/**
	 * Set of events to be handled by the listener
	 */
	private final ConcurrentMap<EventListener, Set<Event>> listenerEventMap = new ConcurrentHashMap<EventListener, Set<Event>>();

	/**
	 * The thread which dispatches events to listeners.
	 */
	private final ScheduledExecutorService eventDispatcher = Executors.newScheduledThreadPool(1);

	private FixedRateEventSupport() {

		this(DEFAULT_UPDATE_INTERVAL_MILLISECONDS);
	}

	private FixedRateEventSupport(long interval) {

		eventDispatcher.scheduleAtFixedRate(new Runnable() {

			public void run() {

				try {

					if (log.isDebugEnabled()) {

						log.debug("Event Thread Running.");
					}

					final Set<EventListener> listeners = listenerEventMap.keySet();

					for (final EventListener listener : listeners) {

						final Set<Event> events = listenerEventMap.get(listener);
						final Iterator<Event> iterator = events.iterator();

						while (iterator.hasNext()) {

							// Each event is removed after delivery; the copy-on-write iterator
							// walks a snapshot, so events added during this pass wait for the next
							// tick.
							final Event event = iterator.next();
							listener.receiveEvent(event);
							events.remove(event);
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}, interval, interval, TimeUnit.MILLISECONDS);
	}

	@Override
	public void raiseEvent(Event event) {

		final Set<EventListener> listeners = sourceListenerMap.get(event.getSource());

		if (null == listeners || listeners.isEmpty()) {

			return;
		}

		for (final EventListener listener : listeners) {

			Set<Event> events = listenerEventMap.get(listener);

			if (null == events) {

				/*
				 * Concurrent callers may each create an Event Set here, but
				 * putIfAbsent keeps only the first one; any other is simply
				 * GC'd.
				 */

				final Set<Event> previous = listenerEventMap.putIfAbsent(listener,
						new CopyOnWriteArraySet<Event>());

				events = listenerEventMap.get(listener);
			}

			// Queued events are deduplicated by Event.equals, so a second event of the same class
			// from the same source, raised before the next tick, is not queued.
			if (events.add(event)) {

				if (log.isDebugEnabled()) {

					log.debug("Added new event: " + event + " to queue for listener: " + listener);
				}
			}
		}
	}
}
