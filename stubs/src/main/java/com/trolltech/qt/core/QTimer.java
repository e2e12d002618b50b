// Stand-in for Qt Jambi 4 (headless, see README): QTimer, fired by the QCoreApplication event loop.
package com.trolltech.qt.core;

public class QTimer extends QObject {
	public final Signal0 timeout = new Signal0();

	private int interval;
	private boolean singleShot;
	private Object pending;

	public QTimer() {
		this(null);
	}

	public QTimer(QObject parent) {
		super(parent);
	}

	public final void setInterval(int msec) {
		interval = msec;
		if (isActive())
			start();
	}

	public final void setSingleShot(boolean singleShot) {
		this.singleShot = singleShot;
	}

	public final boolean isActive() {
		return pending != null;
	}

	public final void start(int msec) {
		interval = msec;
		start();
	}

	public final void start() {
		stop();
		schedule();
	}

	public final void stop() {
		if (pending != null)
			QCoreApplication.cancel(pending);
		pending = null;
	}

	private void schedule() {
		pending = QCoreApplication.post(interval, new Runnable() {
			public void run() {
				if (singleShot)
					pending = null;
				else
					schedule();
				timeout.emit();
			}
		});
	}

	@Override
	public void dispose() {
		stop();
		super.dispose();
	}
}
