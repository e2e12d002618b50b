/*
 * Lets the user pick a display language and rebuilds the main window in it. execute() posts work
 * to the GUI thread, where a modal LocaleDialog is built and shown. The dialog's combo box lists
 * the keys of the supported-languages map from the user configuration service. On OK the chosen
 * name is mapped back to a Locale and applied to the browser and the message service, and a fresh
 * BrowserMainWindow replaces the older top-level ones at their geometry. Both buttons end by
 * queuing the dialog for disposal, and its button connections are undone in disposed().
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.UserConfigurationService;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.Locale;

import org.apache.log4j.Logger;

public class ChooseLocaleAction extends BaseAction {

	private static final Logger log = Logger.getLogger(ChooseLocaleAction.class);
	
	private final BrowserMainWindow mainWindow;
	
	private final UserConfigurationService userConfigurationService;
	
	public ChooseLocaleAction(final BrowserMainWindow mainWindow) {
		this.mainWindow = mainWindow;
		// The configuration service is fetched once here; the dialog uses it both to fill the list
		// and to resolve the chosen name.
		this.userConfigurationService = CoreServicesProviderImpl.get().getUserConfigurationService();
	}

	@Override
	public void execute() {
		// The dialog is created inside the runnable, so all widget work happens on the GUI thread
		// whichever thread calls execute().
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {

			@Override
			public void run() {
				final LocaleDialog dialog = new LocaleDialog();
				dialog.buildDisplay();
				dialog.setModal(true);
				dialog.show();
			}
			
		});
	}

	public class LocaleDialog extends QDialog {
		
		// components for display
		private QComboBox localeSelector;
		private QPushButton okButton;
		private QPushButton cancelButton;

		
		/**
		 * Creates the buttons and only then calls connectSignals(), so this must run once before
		 * the dialog is shown; connecting earlier would reach null button fields.
		 */
		public void buildDisplay() {
			setWindowTitle(DisplayMessageService.getString(Bundle.MENU_BAR, "chooseLocaleActName"));
			
			final QFrame frame = new QFrame();
			setLayout(new QHBoxLayout());
			layout().addWidget(frame);
			
			QVBoxLayout layout = new QVBoxLayout();
			layout.addWidget(new QLabel(DisplayMessageService.getString(Bundle.MENU_BAR, "chooseLocaleActName")));
			layout.addWidget(new QLabel(DisplayMessageService.getString(Bundle.MENU_BAR, "chooseLocaleWindowWarning")));
			localeSelector = new QComboBox();
			localeSelector.setEditable(false);
			
			// Items appear in the map's key iteration order, and each key is the exact text later
			// used to look the Locale up again.
			for (String language : userConfigurationService.getSupportedLanguages().keySet()) {
				localeSelector.addItem(language);
			}
			
			layout.addWidget(localeSelector);
			
			// buttons
			QFrame buttonFrame = new QFrame();
			QHBoxLayout buttonLayout = new QHBoxLayout();
			buttonFrame.setLayout(buttonLayout);
			okButton = new QPushButton();
			cancelButton = new QPushButton();
			buttonLayout.addWidget(okButton);
			okButton.setText(DisplayMessageService.getString(Bundle.NEWSGROUP, "OK"));
			cancelButton.setText(DisplayMessageService.getString(Bundle.NEWSGROUP, "Cancel"));
			buttonLayout.addWidget(cancelButton);
			layout.addWidget(buttonFrame);
			
			frame.setLayout(layout);
			
			// connect signals
			connectSignals();
		}
		
		public void connectSignals() {
			// connect buttons
			okButton.clicked.connect(this, "okButtonClicked(Boolean)");
			cancelButton.clicked.connect(this, "cancelButtonClicked(Boolean)");
		}
		
		public void disconnectSignals() {
			// disconnect buttons
			okButton.clicked.disconnect(this, "okButtonClicked(Boolean)");
			cancelButton.clicked.disconnect(this, "cancelButtonClicked(Boolean)");
		}
		
		@Override
		protected void disposed() {
			disconnectSignals();
			
			super.disposed();
		}
		
		/**
		 * Applies the selected locale, replaces the existing main window with a newly built one
		 * at the same geometry and closes this dialog.
		 * @param checked
		 */
		private void okButtonClicked(Boolean checked) {
			try {
				String languageName = localeSelector.currentText();
				log.debug("selected language: " + languageName + ", " + new Locale(languageName).getLanguage());
				// The combo box holds only keys of this same map, so the lookup matches as long as
				// the map has not changed since the dialog was built.
				Locale locale = userConfigurationService.getSupportedLanguages().get(languageName);
				Browser.getInstance().setCurrentLocale(locale);
				DisplayMessageService.changeLocale(locale);
				// The new window is registered before the loop, so the loop can tell it apart from
				// the old windows by identity.
				final BrowserMainWindow newMainWindow = new BrowserMainWindow(true);
				Browser.getInstance().setMainWindow(newMainWindow);
				
				QRect geometry = new QRect();
				
				// Each older BrowserMainWindow is hidden and queued for disposal. If several
				// exist, the geometry of the last one visited is used; if none exist, the new
				// window gets the empty default QRect.
				for (QWidget widget : QApplication.topLevelWidgets()) {
					if (widget instanceof BrowserMainWindow) {
						if (widget != newMainWindow) { // do not dispose of the new window
							geometry = widget.geometry();
							widget.hide();
							widget.disposeLater();
						}
					}
				}
				
				newMainWindow.setGeometry(geometry);
				newMainWindow.show();
				
				close();
				hide();
				disposeLater();
			} catch (Exception e) {
				// An exception anywhere in the switch is only logged; if it comes before close(),
				// the dialog stays open.
				log.error("", e);
			}
		}
		
		/**
		 * Closes the dialog without changing the locale.
		 * @param checked
		 */
		private void cancelButtonClicked(Boolean checked) {
			try {
				hide();
				disposeLater();
			} catch (Exception e) {
				log.error("", e);
			}
		}
	}
}
