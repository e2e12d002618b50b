package com.valtanix.browser.desktop.widget;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QWidget;

/**
 * getCachedFrame returns null when nothing is cached. createFrame must then return a non-null
 * frame, because the delegate calls adjustSize on it straight away. createEditor may return null.
 */
public interface FrameProvider<T> {

    /**
     * Creates a frame for the given data.
     */
    public QFrame createFrame(T value, QStyleOptionViewItem option, QModelIndex index);

    /**
     * Tries to retrieve a frame from a cache.
     */
    public QFrame getCachedFrame(T value, QStyleOptionViewItem option, QModelIndex index);

    /**
     * Creates an editor for the given data.
     */
    public QFrame createEditor(QWidget parent, T value, QStyleOptionViewItem option,
            QModelIndex index);
}
