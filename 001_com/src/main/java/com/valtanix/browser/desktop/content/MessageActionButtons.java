/*
 * Shows a transparent frame with reply and block tool buttons side by side, their clicks wired to
 * overridable handlers. paintStyleOption draws the same two icons as button labels into a given
 * rectangle with the application style, so a caller holding only a QPainter can paint the buttons'
 * look without live widgets. A hidden flat, disabled push button supplies the state copied into
 * each painted option, so painted buttons look disabled.
 */
package com.valtanix.browser.desktop.content;

import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOptionButton;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QWidget;

public class MessageActionButtons extends QFrame {

	private final QIcon replyIcon = new QIcon(new QPixmap("classpath:icons/icon_reply_16x16.png"));
	private final QIcon blockIcon = new QIcon(new QPixmap("classpath:icons/icon_block_poster_16x16.png"));
	/**
	 * Never shown or added to the layout; it only serves as the template that initFrom copies into
	 * each QStyleOptionButton in paintStyleOption.
	 */
	@SuppressWarnings({ "FieldCanBeLocal", "UnusedDeclaration" })
	private final QPushButton styleExampleDisabledButton = new QPushButton();

	public MessageActionButtons(QWidget parent) {
		super(parent);

		styleExampleDisabledButton.setFlat(true);
		styleExampleDisabledButton.setDisabled(true);

		QHBoxLayout buttonLayout = new QHBoxLayout();
		// Zero margin and spacing keep the two buttons flush with each other and with the frame
		// edges.
		buttonLayout.setMargin(0);
		buttonLayout.setWidgetSpacing(0);

		setStyleSheet("QFrame {background-color:transparent;}");
		
		setLayout(buttonLayout);

		QToolButton replyButton = new QToolButton(parent);
		replyButton.setIcon(new QIcon(new QPixmap("classpath:icons/icon_reply_16x16.png")));
		// The clicked signals connect by name to the protected handlers below, which do nothing
		// here; a subclass overrides them to act on clicks.
		replyButton.clicked.connect(this, "replyButtonClicked(boolean)");

		QToolButton blockButton = new QToolButton(parent);
		blockButton.setIcon(new QIcon(new QPixmap("classpath:icons/icon_block_poster_16x16.png")));
		blockButton.clicked.connect(this, "blockButtonClicked(boolean)");

		buttonLayout.addWidget(replyButton);
		buttonLayout.addWidget(blockButton);
	}


	public void paintStyleOption(QPainter painter, QRect visualRect) {

		// Half the span between the right and left edges, rounded down; for left 10 and right 49
		// it is 39 / 2 = 19, so the left rect runs 10..29 and the right one 29..49, sharing column
		// 29.
		int buttonWidth = (visualRect.right() - visualRect.left()) / 2;

		QRect leftButtonRect = new QRect();
		leftButtonRect.setCoords(visualRect.left(),
				visualRect.top(),
				visualRect.left() + buttonWidth,
				visualRect.bottom());
		QRect rightButtonRect = new QRect();
		rightButtonRect.setCoords((visualRect.left() + buttonWidth),
				visualRect.top(),
				visualRect.right(),
				visualRect.bottom());

		QStyleOptionButton leftButton = new QStyleOptionButton();
		leftButton.initFrom(styleExampleDisabledButton);
		leftButton.setIconSize(new QSize(16, 16));
		leftButton.setRect(leftButtonRect);
		leftButton.setIcon(replyIcon);
		QStyle style = QApplication.style();
		// CE_PushButtonLabel draws only the label, here the 16x16 icon, with no button frame or
		// bevel behind it.
		style.drawControl(QStyle.ControlElement.CE_PushButtonLabel, leftButton, painter);

		QStyleOptionButton rightButton = new QStyleOptionButton();
		rightButton.initFrom(styleExampleDisabledButton);
		rightButton.setIconSize(new QSize(16, 16));
		rightButton.setRect(rightButtonRect);
		rightButton.setIcon(blockIcon);
		style.drawControl(QStyle.ControlElement.CE_PushButtonLabel, rightButton, painter);

	}

	protected void replyButtonClicked(boolean checked) {
		
	}
	
	protected void blockButtonClicked(boolean checked) {
		
	}
}
