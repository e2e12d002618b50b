// Stand-in for Qt Jambi 4 (headless, see README): QTimeLine. Nothing is animated; a running time line
// returns to NotRunning when its loops have elapsed (a loop count of 0 runs until stopped).
package com.trolltech.qt.core;

import com.trolltech.qt.QtEnumerator;

public class QTimeLine extends QObject {
	public enum CurveShape implements QtEnumerator {
		EaseInCurve(0), EaseOutCurve(1), EaseInOutCurve(2), LinearCurve(3), SineCurve(4), CosineCurve(5);

		private final int value;

		CurveShape(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public enum State implements QtEnumerator {
		NotRunning(0), Paused(1), Running(2);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private final int duration;
	private int loopCount = 1;
	private int startFrame;
	private int endFrame;
	private int updateInterval = 40;
	private CurveShape curveShape = CurveShape.EaseInOutCurve;
	private State state = State.NotRunning;
	private Object pending;
	private long startedAt;

	public QTimeLine(int duration) {
		this(duration, null);
	}

	public QTimeLine(int duration, QObject parent) {
		super(parent);
		this.duration = duration;
	}

	public final int loopCount() {
		return loopCount;
	}

	public final void setLoopCount(int count) {
		loopCount = count;
	}

	public final void setFrameRange(int startFrame, int endFrame) {
		this.startFrame = startFrame;
		this.endFrame = endFrame;
	}

	public final void setUpdateInterval(int interval) {
		updateInterval = interval;
	}

	public final void setCurveShape(CurveShape shape) {
		curveShape = shape;
	}

	public final State state() {
		return state;
	}

	/**
	 * Calling start on a running time line restarts it here, whereas Qt warns and leaves it
	 * running.
	 */
	public final void start() {
		stop();
		state = State.Running;
		startedAt = System.currentTimeMillis();
		scheduleEnd();
	}

	/** Checks at the end of the loops, counting loops added while running. */
	private void scheduleEnd() {
		if (loopCount <= 0)
			return;
		long left = startedAt + (long) duration * loopCount - System.currentTimeMillis();
		pending = QCoreApplication.post((int) Math.max(0, left), new Runnable() {
			public void run() {
				pending = null;
				if (loopCount > 0 && startedAt + (long) duration * loopCount > System.currentTimeMillis())
					scheduleEnd();
				else if (loopCount > 0)
					state = State.NotRunning;
			}
		});
	}

	/**
	 * Unlike Qt's resume, which continues from the current time, this starts over from the
	 * beginning, since the stub keeps no current time.
	 */
	public final void resume() {
		if (state != State.Running)
			start();
	}

	public final void stop() {
		if (pending != null)
			QCoreApplication.cancel(pending);
		pending = null;
		state = State.NotRunning;
	}

	@Override
	public void dispose() {
		stop();
		super.dispose();
	}
}
