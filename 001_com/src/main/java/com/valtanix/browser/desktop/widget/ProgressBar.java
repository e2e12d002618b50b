/*
 * Wraps a QProgressBar and forwards its API. On platforms where PlatformProvider reports that the
 * bar draws no text, it adds a right-aligned label that shows the bar's text. When the label
 * exists, it follows the browser's text size: buildUI applies the current font delta,
 * connectSignals subscribes changeFontSize to the text-size signal, and disposed unsubscribes it.
 * setValue and setTextVisible keep the label's text and visibility in step with the bar.
 */
package com.valtanix.browser.desktop.widget;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.util.FontChangeSizeReceiver;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QWidget;

public class ProgressBar extends QWidget implements FontChangeSizeReceiver {

    private QProgressBar progressBar;

    /**
     * Stays null when the platform draws text inside the bar, and in that case
     * textDisplaySizeChangedSignal stays null too, so the connect and disconnect calls do nothing.
     */
    private QLabel label = null;
    
    private QSignalEmitter.Signal1<Integer> textDisplaySizeChangedSignal;

    public ProgressBar() {
        super();
        progressBar = new QProgressBar();
        
        if (! PlatformProvider.getPlatform().progressBarHasText()) {
            // Show the progress text in a separate label
            label = new QLabel();
            textDisplaySizeChangedSignal = Browser.getInstance().getTextDisplaySizeChangedSignal();
        }
        buildUI();   
        connectSignals();
    }

    private void buildUI() {
        QHBoxLayout layout = new QHBoxLayout();
        layout.setWidgetSpacing(0);
        layout.setMargin(0);
        layout.setSpacing(5);

        // The bar gets stretch 1 and the label stretch 0, so all extra width goes to the bar.
        layout.setStretchFactor(progressBar, 1);
        layout.addWidget(progressBar);
        if (label != null) {
            // Starts the label with the bar's current text; setValue refreshes it afterwards.
            label.setText(progressBar.text());
            label.setAlignment(Qt.AlignmentFlag.AlignRight);
            changeFontSize(Browser.getInstance().getPreferredFontDelta());
            layout.setStretchFactor(label, 0);            
            layout.addWidget(label);
        }
        setLayout(layout);
    }

    /**
     * Dereferences label, so it must only run when the label exists; the call in buildUI is
     * guarded and the signal is obtained only together with the label.
     */
    public void changeFontSize(int value) {
        FontAdjuster.changeFont(label, value);
        // keep room for the widest text
        label.setMinimumWidth(label.fontMetrics().width("100%"));
    }
    
    public void connectSignals() {
        if (textDisplaySizeChangedSignal != null) {
            textDisplaySizeChangedSignal.connect(this, "changeFontSize(int)");
        }        
    }
    
    public void disconnectSignals() {
        if (textDisplaySizeChangedSignal != null) {
            textDisplaySizeChangedSignal.disconnect(this, "changeFontSize(int)");
        }
    }    
    
    /**
     * Unsubscribes from the browser-wide signal before the base disposal, so the signal no longer
     * calls into this disposed widget.
     */
    @Override
    protected void disposed() {
        disconnectSignals();        
        super.disposed();
    }
    
    /**
     * The accessors below forward directly to the inner bar; only setTextVisible and setValue also
     * update the label.
     */
    public Qt.Alignment alignment() {
        return progressBar.alignment();
    }

    public String format() {
        return progressBar.format();
    }

    public boolean invertedAppearance() {
        return progressBar.invertedAppearance();
    }

    public boolean isTextVisible() {
        return progressBar.isTextVisible();
    }

    public int maximum() {
        return progressBar.maximum();
    }

    public int minimum() {
        return progressBar.minimum();
    }

    public Qt.Orientation orientation() {
        return progressBar.orientation();
    }

    public void reset() {
        progressBar.reset();
    }

    public void setAlignment(Qt.Alignment alignment) {
        progressBar.setAlignment(alignment);
    }

    public void setAlignment(Qt.AlignmentFlag[] flags) {
        progressBar.setAlignment(flags);
    }

    public void setFormat(String format) {
        progressBar.setFormat(format);
    }

    public void setInvertedAppearance(boolean invert) {
        progressBar.setInvertedAppearance(invert);
    }

    public void setMaximum(int maximum) {
        progressBar.setMaximum(maximum);
    }

    public void setMinimum(int minimum) {
        progressBar.setMinimum(minimum);
    }

    public void setOrientation(Qt.Orientation orientation) {
        progressBar.setOrientation(orientation);
    }

    public void setRange(int minimum, int maximum) {
        progressBar.setRange(minimum, maximum);
    }

    public void setTextVisible(boolean visible) {
        // Hiding the text also hides the separate label, so both platform variants behave the
        // same.
        progressBar.setTextVisible(visible);
        if (label != null) {
            label.setVisible(visible);
        }
    }

    public void setValue(int value) {
        // A null native pointer means the native bar is already gone, so the update is skipped.
        // The label is checked the same way before its text is copied; with the default format, a
        // value of 50 in a 0 to 100 range shows "50%".
        if (progressBar.nativePointer() != null) {
            progressBar.setValue(value);
            if (label != null && label.nativePointer() != null) {
                label.setText(progressBar.text());
            }
        }
    }

    public String text() {
        return progressBar.text();
    }

    public int value() {
        return progressBar.value();
    }

}
