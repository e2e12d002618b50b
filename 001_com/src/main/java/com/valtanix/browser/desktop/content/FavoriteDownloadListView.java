/*
 * Records, per row number, which stop, start or pause button was last pushed in the list view.
 */
package com.valtanix.browser.desktop.content;

import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QWidget;

import java.util.HashMap;

/**
 * Extends the  QListView to track what buttons are pushed.
 *
 */

public class FavoriteDownloadListView extends QListView {

	public static enum ButtonState {
		STOP_PUSHED, START_PUSHED, PAUSE_PUSHED
	};
	
	/**
	 * A new push on a row replaces its old entry, and a row with no entry reads back as null.
	 */
	private HashMap<Integer, ButtonState> buttonStates = new HashMap<Integer, ButtonState>();
	
	/**
	 * Constructs FavoriteDownloadListView
	 * 
	 * @param parent	The parent widget.
	 */
	
	public FavoriteDownloadListView(QWidget parent) {
		super(parent);
	}
	
	public void setButtonPushed(int row, ButtonState clicked) {
		this.buttonStates.put(row, clicked);
	}
	
	public void clearRow(int row) {
		this.buttonStates.remove(row);
	}
	
	public void clearClicks() {
		this.buttonStates.clear();
	}
	
	public ButtonState getButtonPushed(int row) {
		return buttonStates.get(row);
	}

}
