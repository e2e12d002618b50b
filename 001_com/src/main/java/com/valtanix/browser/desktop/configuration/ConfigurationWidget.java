/*
 * Builds the configuration editor: a column of exclusive section buttons on the left, and on the
 * right a title, one stacked page per section and Apply, Done and Cancel buttons. Callers must run
 * addSections before buildUI, because buildUI reads the first section's name for the title. Each
 * section's dataChanged signal enables the action buttons. Apply and Done run validateAndSave on
 * every section, and Done or Cancel then close the window handed in through
 * setConfigurationWindow. showSection switches the page, the title and the checked button together
 * for one SectionIdentifier.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigurationWidget extends ConfigurationDisplayComponent {
	private static Logger log = Logger.getLogger(ConfigurationWidget.class);
	private static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.CONFIGURATION);
	
	private final QFrame sectionButtonFrame;
	private final QFrame settingsFrame;
	private final QLabel titleLabel;
	private final QStackedWidget settingsWidget;
	private final QFrame actionButtonsFrame;
	
	/**
	 * Ordered list of sections; its order sets the stack page order, the button order and which
	 * section starts selected (index 0).
	 */
	private final List<ConfigurationSection> sections; 
	private final QButtonGroup sectionButtonGroup;
	
	private final QPushButton applyButton;
	private final QPushButton doneButton;
	private final QPushButton cancelButton;
	
	private ConfigurationWindow configurationWindow;
	
	public ConfigurationWidget() {
		setStyleSheet(STYLESHEET);
		setObjectName("configurationWidget");
		sectionButtonFrame = new QFrame();
		sectionButtonFrame.setObjectName("sectionButtonFrame");
		
		settingsFrame = new QFrame();
		settingsFrame.setObjectName("settingsFrame");
		titleLabel = new QLabel();
		titleLabel.setObjectName("titleLabel");
		settingsWidget = new QStackedWidget();
		settingsWidget.setObjectName("settingsWidget");
		
		actionButtonsFrame = new QFrame();
		actionButtonsFrame.setObjectName("actionButtonsFrame");
		
		sectionButtonGroup = new QButtonGroup();
		
		applyButton = new QPushButton();
		doneButton = new QPushButton();
		cancelButton = new QPushButton();
		
		sections = new ArrayList<ConfigurationSection>();
	}
	
	/**
	 * Adds four new sections in a fixed order, each given this widget; calling it twice would add
	 * a second set of sections, so it runs once, before buildUI.
	 */
	public void addSections() {
		sections.add(new ServersSection(this));
		sections.add(new DownloadsSection(this));
		sections.add(new IdentitySection(this));
		sections.add(new BlockListSection(this));
	}
	
	/**
	 * Lays out the widget from the current sections list; with an empty list, sections.get(0)
	 * throws, so addSections must come first.
	 */
	public void buildUI() {
		for (ConfigurationSection section : sections) {
			settingsWidget.addWidget(section);
		}
		
		QHBoxLayout mainLayout = new QHBoxLayout();
		mainLayout.setMargin(0);
		mainLayout.setSpacing(0);
		Qt.Alignment alignment = new Qt.Alignment(Qt.AlignmentFlag.AlignTop);
		
		QVBoxLayout sectionButtonLayout = new QVBoxLayout();
		sectionButtonLayout.setSpacing(0);
		sectionButtonLayout.setMargin(0);
		sectionButtonLayout.setAlignment(alignment);
		sectionButtonGroup.setExclusive(true);
		
		// Only the first button created starts checked, matching the first stack page, which
		// QStackedWidget shows by default once widgets are added.
		boolean checked = true;
		for (ConfigurationSection section : sections) {
			ConfigurationSectionButton button = new ConfigurationSectionButton(this, section);
			button.setChecked(checked);
			sectionButtonGroup.addButton(button);
			checked = false;
		}
		
		// Buttons are placed in the order the group returns them, one per section.
		for (QAbstractButton button : sectionButtonGroup.buttons()) {
			sectionButtonLayout.addWidget(button);
		}
		sectionButtonFrame.setLayout(sectionButtonLayout);
		mainLayout.addWidget(sectionButtonFrame);
		
		QVBoxLayout settingsLayout = new QVBoxLayout();
		settingsLayout.setMargin(0);
		settingsLayout.setSpacing(0);
		settingsLayout.setAlignment(alignment);
		
		titleLabel.setText(sections.get(0).getSectionName());
		settingsLayout.addWidget(titleLabel);
		
		settingsLayout.addWidget(settingsWidget);
		
		QHBoxLayout actionButtonsLayout = new QHBoxLayout();
		actionButtonsLayout.addStretch(100);
		applyButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "apply"));
		applyButton.clicked.connect(this, "applyClicked()");
		// Apply and Done start disabled until a section reports a change, while Cancel stays
		// enabled so the window can be closed without edits.
		applyButton.setEnabled(false);
		actionButtonsLayout.addWidget(applyButton);
		doneButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "done"));
		doneButton.clicked.connect(this, "doneClicked()");
		doneButton.setEnabled(false);
		actionButtonsLayout.addWidget(doneButton);
		cancelButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "cancel"));
		cancelButton.clicked.connect(this, "cancelClicked()");
		actionButtonsLayout.addWidget(cancelButton);
		actionButtonsFrame.setLayout(actionButtonsLayout);
		settingsLayout.addWidget(actionButtonsFrame);
		settingsFrame.setLayout(settingsLayout);
		mainLayout.addWidget(settingsFrame);
		
		setLayout(mainLayout);
		
		for (ConfigurationSection section : sections) {
			section.dataChanged.connect(this, "dataChanged()");
		}
	}
	
	/**
	 * Slot for every section's dataChanged signal, connected by name in buildUI; it also
	 * re-enables Cancel, which a successful Apply turned off.
	 */
	private void dataChanged() {
		applyButton.setEnabled(true);
		doneButton.setEnabled(true);
		cancelButton.setEnabled(true);
	}
	
	private void applyClicked() {
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			public void run() {
				// Every section is attempted even after one fails; only the ones that pass are
				// marked clean, so a failing section keeps its edits and the buttons stay enabled
				// for a retry.
				boolean allSaved = true;
				for (ConfigurationSection section : sections) {
					if (section.validateAndSave()) {
						section.markClean();
					} else {
						allSaved = false;
					}
				}
				// Done stays enabled after a full save, so the user can still close through it.
				if (allSaved) {
					applyButton.setEnabled(false);
					cancelButton.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Same save loop as Apply, but full success closes the window and any failed section leaves it
	 * open; configurationWindow must already be set, which ConfigurationWindow.init does.
	 */
	private void doneClicked() {
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			public void run() {
				boolean allSaved = true;
				for (ConfigurationSection section : sections) {
					if (section.validateAndSave()) {
						section.markClean();
					} else {
						allSaved = false;
					}
				}
				if (allSaved) {
					configurationWindow.close();
				}		
			}
		});
	}
	
	/**
	 * Reverts and marks clean every section without any validation, then closes the window in
	 * every case.
	 */
	private void cancelClicked() {
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			public void run() {
				for (ConfigurationSection section : sections) {
					section.revert();
					section.markClean();
				}
				configurationWindow.close();		
			}
		});
	}

	public void setConfigurationWindow(ConfigurationWindow configurationWindow) {
		this.configurationWindow = configurationWindow;
	}
	
	/**
	 * Scans every button; the cast holds because buildUI only puts ConfigurationSectionButton
	 * instances in the group. Checking the matching button unchecks the others through the
	 * exclusive group, and an identifier that no button claims leaves the view unchanged.
	 */
	public void showSection(SectionIdentifier identifier) {
		for (QAbstractButton button : sectionButtonGroup.buttons()) {
			ConfigurationSectionButton sectionButton = (ConfigurationSectionButton)button;
			if (sectionButton.isResponsibleFor(identifier)) {
				titleLabel.setText(sectionButton.getSection().getSectionName());
				settingsWidget.setCurrentWidget(sectionButton.getSection());
				sectionButton.setChecked(true);
			}
		}
	}
}
