/*
 * The parts a panel supplies to the side panel container: a toggle button, a title, a command
 * toolbar and the frame shown when the panel is selected.
 */
package com.valtanix.browser.desktop;

import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QToolBar;
import com.trolltech.qt.gui.QToolButton;

public interface SidePanel {

    public QToolButton getIconButton();

    public String getTitle();

    public QToolBar getCommandToolBar();

    public QFrame getContentsFrame();
}
