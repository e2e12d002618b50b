/*
 * Main window hosting one ConfigurationWidget. The constructor builds the widget's sections and
 * layout and opens the servers section; init then gives the widget its window reference, registers
 * the window with Browser and shows it. Whether the window is closed by the widget, by the Escape
 * key or by the window frame, closeEvent clears that Browser registration.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QMainWindow;

public class ConfigurationWindow extends QMainWindow {
	private final ConfigurationWidget configurationWidget;
	/**
	 * Last identifier passed to showSection; it is recorded whether or not any button matched it.
	 */
	private SectionIdentifier currentSection;
	
	public ConfigurationWindow() {
		setObjectName("configToolsMainWindow");
		configurationWidget = new ConfigurationWidget();
		setObjectName("configToolsMainWindow");
		setFocusPolicy(Qt.FocusPolicy.StrongFocus);
		buildUI();
		showSection(SectionIdentifier.SERVERS);
	}
	
	public void buildUI() {
		configurationWidget.addSections();
		configurationWidget.buildUI();
		setWindowIcon(new QIcon("classpath:icons/icon_tools_wrenchhandleblue_16x16.png"));
		setWindowTitle(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "tools"));
		setCentralWidget(configurationWidget);
	}
	
	public void init() {
		configurationWidget.setConfigurationWindow(this);
		Browser.getInstance().setConfigWindow(this);
		setVisible(true);
		activateWindow();
	}
	
	protected void closeEvent(QCloseEvent event) {
		super.closeEvent(event);
		Browser.getInstance().setConfigWindow(null);
	}
	
	protected void keyReleaseEvent(QKeyEvent event) {
		if (Qt.Key.Key_Escape.value() == event.key()) {
			close();
		}
	}

	public void showSection(SectionIdentifier currentSection) {
		this.currentSection = currentSection;
		configurationWidget.showSection(currentSection);
	}

	public SectionIdentifier getCurrentSection() {
		return currentSection;
	}
}
