/*
 * A checkable action that switches the audio content condition of an AudioToggleFilter. Its check
 * state starts from the condition's value. Each trigger writes the new state back and switches the
 * text and tooltip between the hide and show message keys.
 */
package com.valtanix.browser.desktop.filter;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.common.filter.AudioToggleFilter;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

public class AudioToggleFilterAction extends QAction {
	private final AudioToggleFilter filter;

	public AudioToggleFilterAction(QWidget parent, AudioToggleFilter filter) {
		super(parent);
		this.filter = filter;
		this.setIcon(new QIcon(new QPixmap("classpath:icons/icon_filetypeaudio_headphones_16x16.png")));
		this.setCheckable(true);
		// The state is set before triggered is connected, and only the tooltip is set here, not
		// the text.
		this.setChecked(this.filter.getAudioToggleFilterCondition().getValue());
		this.triggered.connect(this, "execute(Boolean)");
		// A checked action offers to hide audio content, and an unchecked one offers to show it.
		if (isChecked()) {
			this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, "hideAudioContentToolTip"));
		} else {
			this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, "showAudioContentToolTip"));
		}
	}

	void execute(Boolean checked) {
		// checked is the state after the toggle, so false stores false and shows the show text and
		// tooltip.
		this.filter.getAudioToggleFilterCondition().setValue(checked);
		setText(DisplayMessageService.getString(Bundle.SEARCH, checked ? "hideAudioContentText" : "showAudioContentText"));
		setToolTip(DisplayMessageService.getString(Bundle.SEARCH, checked ?  "hideAudioContentToolTip" : "showAudioContentToolTip"));
	}
}
