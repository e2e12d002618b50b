/*
 * A small boxed, white label widget that shows one message and keeps itself centered over its
 * parent widget. The text is set at construction or later through setMessage. buildUI puts the
 * label in a frame inside fixed-size layouts, so the widget is sized to its text. Centering
 * happens when the widget is shown, and again on a later paint once the parent's rectangle has
 * changed.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QVBoxLayout;

import org.apache.log4j.Logger;

public class MessageIndicatorWidget extends DisplayComponent {

    private static final Logger log = Logger.getLogger(MessageIndicatorWidget.class);
    private QLabel messageLabel;
    private QRect parentRect;

    public MessageIndicatorWidget() {
        this("");
    }

    public MessageIndicatorWidget(String message) {
        super();
        this.messageLabel = new QLabel(message);
        buildUI();
    }

    private void buildUI() {
        if (log.isDebugEnabled()) {
            log.debug("Building interface");
        }
        // This Top-Level Layout stores a Frame with all the actual funtionality
        this.setLayout(new QVBoxLayout());
        // SetFixedSize on both layouts pins each widget to its layout's size hint, so the box
        // follows the length of the current message.
        this.layout().setSizeConstraint(QLayout.SizeConstraint.SetFixedSize);
        this.layout().setContentsMargins(15, 5, 15, 5);

        QFrame mainWidget = new QFrame(this);
        mainWidget.setLayout(new QHBoxLayout());
        mainWidget.layout().setSizeConstraint(QLayout.SizeConstraint.SetFixedSize);
        mainWidget.layout().setContentsMargins(0, 0, 0, 0);

        mainWidget.layout().addWidget(this.messageLabel);
        this.setFrameStyle(QFrame.Shape.Box.value() | QFrame.Shadow.Plain.value());
        this.setStyleSheet("QWidget { background-color:white; }");
        this.layout().addWidget(mainWidget);
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        // parentRect stays null until the first show, so paints before that never move the widget.
        // After the first show, a move happens only when the parent's rectangle differs from the
        // one last recorded.
        if (null != this.parentRect && !this.parentRect.equals(this.parentWidget().rect())) {
            this.parentRect = this.parentWidget().rect();
            move(parentRect.center().subtract(rect().center()));
        }
        super.paintEvent(event);
    }

    @Override
    protected void showEvent(QShowEvent event) {
        // A parent widget is required here. Example: a 400x300 parent rect at the origin has
        // center (199,149) and a 100x40 widget has center (49,19), so the widget moves to
        // (150,130).
        this.parentRect = this.parentWidget().rect();

        move(parentRect.center().subtract(rect().center()));
        super.showEvent(event);
    }

    public void setMessage(String message) {
        messageLabel.setText(message);

    }

}
