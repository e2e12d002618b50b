package com.valtanix.browser.desktop.util;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QTimer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * {@code QtIndexAnimator} notifies Qt {@code QAbstractItemViews} when the state of a task or entry changes. The
 * framework doesn't seem to make it easy to update a model with JavaBeans events, and may not be possible to write a
 * good abstraction on top of their JavaBeans to Qt framework.
 * <p/>
 * Instead of attempting that, the animator sends timed dataChanged notifications to the models of the registered
 * indexes until they are removed. As we add and remove from the animator list, we keep the timer going so it can be
 * triggered on register and unregister.
 *
 */
public class QtIndexAnimator extends QObject {

    private static final Logger log = Logger.getLogger(QtIndexAnimator.class);

    // Deduplicate the collection
    private Set<QModelIndexPair> indexesUpdating = Collections.newSetFromMap(new HashMap<QModelIndexPair, Boolean>());
    private QTimer timer;
    private final int fireInterval;
    private final int tripInterval;
    private long last = 0;

    public QtIndexAnimator(QObject parent, int milliseconds) {
        super(parent);
        this.fireInterval = milliseconds / 4;
        tripInterval = fireInterval * 3;

    }

    public void add(QModelIndex index) {
        add(index, index);
    }

    public void clearAndAdd(final QModelIndex fromIndex, final QModelIndex toIndex){
        indexesUpdating.clear();
        add(fromIndex,toIndex);
    }
    public void add(final QModelIndex fromIndex, final QModelIndex toIndex) {

        // This seems to occasionally be interrupted by the EDT and gets invoked off the GUI thread
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            @Override
            public void run() {
                indexesUpdating.add(new QModelIndexPair(fromIndex, toIndex));
                if (timer == null) {
                    timer = new QTimer(QtIndexAnimator.this);
                    timer.timeout.connect(QtIndexAnimator.this, "emitDataChanged()");
                }
                if (!timer.isActive()) {
                    timer.start(fireInterval / 4); // HACK:  Don't know why, but getting lots of events on startup to kick it off.
                }
            }
        });
    }



    public void remove(QModelIndex index) {
        remove(index, index);
    }
    public void remove(final QModelIndex fromIndex, final QModelIndex toIndex) {

        // This seems to occasionally be interrupted by the EDT and gets invoked off the GUI thread
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            @Override
            public void run() {
                indexesUpdating.remove(new QModelIndexPair(fromIndex, toIndex));

                // Stop the timer when there are no indexes being animated.
                if (indexesUpdating.size() == 0 && timer != null) {
                    timer.stop();
                }

                // HACK: One final activation with the same key will refresh the job state
                // TODO: Why is this required? data changed event won't fire to get the last update.
                fromIndex.model().dataChanged.emit(fromIndex, fromIndex);
            }
        });
    }

    public void clear() {
        indexesUpdating.clear();
        if (timer != null) {
            timer.stop();
        }
    }

    public void emitDataChanged() {
        long now = System.currentTimeMillis();

        long delta = now - last;
        if(delta > tripInterval) {
            last = now;
            for (QModelIndexPair indexPair : indexesUpdating) {
                indexPair.fromIndex.model().dataChanged.emit(indexPair.fromIndex, indexPair.toIndex);
            }
        }

    }



    private class QModelIndexPair {
        private final QModelIndex fromIndex;
        private final QModelIndex toIndex;

        private QModelIndexPair(QModelIndex fromIndex, QModelIndex toIndex){
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            QModelIndexPair that = (QModelIndexPair) o;

            if (fromIndex != null ? !fromIndex.equals(that.fromIndex) : that.fromIndex != null) return false;
            if (toIndex != null ? !toIndex.equals(that.toIndex) : that.toIndex != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = fromIndex != null ? fromIndex.hashCode() : 0;
            result = 31 * result + (toIndex != null ? toIndex.hashCode() : 0);
            return result;
        }
    }

}
