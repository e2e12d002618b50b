package com.valtanix.browser.desktop.util;

import com.valtanix.browser.desktop.widget.SignalManager;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QTimer;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Timer that counts down from an initial count, emitting a signal on each tick and on completion.
 *
 */
public class CountdownTimer extends QObject implements SignalManager {

	private static final Logger log = Logger.getLogger(CountdownTimer.class);

	public final QSignalEmitter.Signal1<Integer> countedDown = new QSignalEmitter.Signal1<Integer>();

	public final QSignalEmitter.Signal0 completed = new QSignalEmitter.Signal0();

	private final int initialCount;

	private final QTimer timer = new QTimer();

	private final AtomicInteger count;

	public CountdownTimer(int count, int timerInterval) {
		timer.setInterval(timerInterval);
		initialCount = count;
		this.count = new AtomicInteger(count);
	}

	@Override
	public void connectSignals() {
		timer.timeout.connect(this, "countdown()");
	}

	@Override
	public void disconnectSignals() {
		timer.timeout.disconnect(this, "countdown()");
	}

	@Override
	protected void disposed() {
		disconnectSignals();
		super.disposed();
	}

	/**
	 * Start the countdown from the general setting.
	 */
	public void startCountingDown() {

		// Don't start an empty timer
		if(initialCount > 0) {
			// Reset timer
			count.set(initialCount);
			timer.start();
		}
	}

	/**
	 * Stop, returning the current count remaining.
	 */
	public int stopCountingDown() {
		timer.stop();
		return count.get();
	}

	private void countdown() {
		log.debug("Counting down");
		int internalCount = count.getAndDecrement();
		if(internalCount > 0) {
			countedDown.emit(internalCount);
		} else {
			timer.stop();
			completed.emit();
		}
	}
}
