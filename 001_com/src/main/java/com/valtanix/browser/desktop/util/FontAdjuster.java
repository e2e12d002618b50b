/*
 * Shifts the point size of Qt widgets by a signed amount. Each overload funnels down to the
 * QWidget form, which reads the current font, adds the change and sets it back.
 */
package com.valtanix.browser.desktop.util;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QWidget;

import java.util.Collection;

/**
 * Used to adjust font size of qt objects.
 *
 */
public class FontAdjuster {

    public static void changeFont(int pointChange, Collection<QObject> objs) {
        if(objs != null) {
            for(QObject obj : objs) {
                changeFont(obj, pointChange);
            }
        }
    }

    public static void changeFont(int pointChange, QWidget... objs) {
        if(objs != null) {
            for(QWidget obj : objs) {
                changeFont(obj, pointChange);
            }
        }
    }


    /**
     * Objects that are not widgets, including null, are skipped without error.
     */
    public static void changeFont(QObject obj, int pointChange) {
        if(obj instanceof QWidget) {
            changeFont((QWidget) obj, pointChange);
        }
    }

    public static void changeFont(QWidget obj, int pointChange) {
        QFont font = obj.font();
        // A change of -2 on a 10 point font gives 8.
        font.setPointSize(font.pointSize() + pointChange);
        obj.setFont(font);
    }


}
