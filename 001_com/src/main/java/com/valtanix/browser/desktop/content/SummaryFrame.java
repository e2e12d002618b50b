/*
 * Shows a white horizontal strip with three groups, each an icon, a number and a caption, for
 * total results, multimedia files and messages. A "filtered" note follows the total when
 * requested. The constructor first stores the counts and flag through the setters, then creates
 * the labels and calls buildUI, which formats those stored values into the labels and lays them
 * out. Afterwards the setters only store values, and the labels pick them up only when buildUI
 * reads them.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPixmap;

import java.text.NumberFormat;

/***
 * A component that displays the total, multimedia file and message counts.
 */
public class SummaryFrame extends QFrame {

	/**
	 * The counts and flag that buildUI reads. They must be set before buildUI runs for the labels
	 * to show the values passed in.
	 */
	private int total;
	private int fileCount;
	private int messageCount;
	private boolean filtered;
	
	/**
	 * Formats counts as whole numbers with the default locale's grouping. For example, 12345
	 * becomes "12,345" in a US locale.
	 */
	NumberFormat browserFormat = NumberFormat.getIntegerInstance();

	private final DisplayComponent parentWidget;

	private final QLabel totalIconLabel;
	private final QLabel totalNumberLabel;
	private final QLabel totalTextLabel;
	
	private final QLabel filesIconLabel;
	private final QLabel filesNumberLabel;
	private final QLabel filesTextLabel;

	private final QLabel messagesIconLabel;
	private final QLabel messagesNumberLabel;
	private final QLabel messagesTextLabel;

	public SummaryFrame(DisplayComponent parent, int total, int files,
			int messages, int width, boolean filtered) {
		super();
		setObjectName("summaryFrame");

		this.parentWidget = parent;

		this.setStyleSheet("QFrame {background-color:white;}");

		// Before creating the layout, set the values of the ints.
		this.setTotal(total);
		this.setFileCount(files);
		this.setMessageCount(messages);
		// The filtered flag must also be set before buildUI, because it decides whether the
		// filtered note is added.
		this.setFiltered(filtered);

		totalIconLabel = new QLabel();
		totalIconLabel.setObjectName("totalIconLabel");
		totalNumberLabel = new QLabel();
		totalNumberLabel.setObjectName("totalNumberLabel");
		totalTextLabel = new QLabel();
		totalTextLabel.setObjectName("totalTextLabel");

		filesIconLabel = new QLabel();
		filesIconLabel.setObjectName("filesIconLabel");
		filesNumberLabel = new QLabel();
		filesNumberLabel.setObjectName("filesNumberLabel");
		filesTextLabel = new QLabel();
		filesTextLabel.setObjectName("filesTextLabel");

		messagesIconLabel = new QLabel();
		messagesIconLabel.setObjectName("messagesIconLabel");
		messagesNumberLabel = new QLabel();
		messagesNumberLabel.setObjectName("messagesNumberLabel");
		messagesTextLabel = new QLabel();
		messagesTextLabel.setObjectName("messagesTextLabel");

		// buildUI reads both the stored counts and the label fields, so it can run only after both
		// are set.
		buildUI();

		this.setMinimumWidth(width);

		this.setMinimumHeight(60);

		this.update();
	}

	/**
	 * Builds the layout from the field values as they stand now. Changing a count through a setter
	 * afterwards does not update the label text.
	 */
	public void buildUI() {
		this.setAutoFillBackground(true);

		// Use a layout to lay the widget out
		QHBoxLayout summaryFrameLayout = new QHBoxLayout();
		this.setLayout(summaryFrameLayout);

		totalIconLabel
				.setPixmap(new QPixmap(
						"classpath:icons/icon_resultstotal_piechart_32x32.png"));
		// Each number label gets its count formatted with browserFormat, as do the file and
		// message counts below.
		totalNumberLabel.setText(browserFormat.format(total));
		totalTextLabel.setText(DisplayMessageService.getString(Bundle.CONTENT, "total_results"));

		filesIconLabel
				.setPixmap(new QPixmap(
						"classpath:icons/icon_multimedia_dvdheadphonesvideocamera_32x32.png"));
		filesNumberLabel.setText(browserFormat.format(fileCount));
		filesTextLabel.setText(DisplayMessageService.getString(Bundle.CONTENT,
				"multimedia_files"));

		messagesIconLabel
				.setPixmap(new QPixmap(
						"classpath:icons/icon_messageread_openenvelope_32x32.png"));
		messagesNumberLabel.setText(browserFormat.format(messageCount));
		messagesTextLabel.setText(DisplayMessageService.getString(Bundle.CONTENT,
				"messages"));

		// Stretches at both ends keep the groups centred, with 30 pixel gaps between them.
		summaryFrameLayout.addStretch();
		summaryFrameLayout.addWidget(totalIconLabel);
		summaryFrameLayout.addWidget(totalNumberLabel);
		summaryFrameLayout.addWidget(totalTextLabel);
		// The filtered note sits right after the total caption, so only the total is marked as
		// filtered.
		if(filtered)
			summaryFrameLayout.addWidget(new QLabel(DisplayMessageService.getString(Bundle.CONTENT,
					"filtered")));

		summaryFrameLayout.addSpacing(30);
		summaryFrameLayout.addWidget(filesIconLabel);
		summaryFrameLayout.addWidget(filesNumberLabel);
		summaryFrameLayout.addWidget(filesTextLabel);

		summaryFrameLayout.addSpacing(30);
		summaryFrameLayout.addWidget(messagesIconLabel);
		summaryFrameLayout.addWidget(messagesNumberLabel);
		summaryFrameLayout.addWidget(messagesTextLabel);

		summaryFrameLayout.addStretch();
	}

	/**
	 * Pins the width by setting equal minimum and maximum values. The constructor sets only a
	 * minimum, so the frame can grow until this is called.
	 */
	public void resize(int width) {
		this.setMinimumWidth(width);
		this.setMaximumWidth(width);
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}
}
