/*
 * Places NewsgroupsPanel, with no margin or spacing, as the configuration section identified as
 * NEWSGROUPS. Save, revert and validate do nothing, and validation always passes, so changes made
 * in this section are not stored through this class.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QVBoxLayout;

public class NewsgroupsSection extends ConfigurationSection {
	private final ConfigurationWidget config;
	private final NewsgroupsPanel newsgroupsPanel;
	
	public NewsgroupsSection(ConfigurationWidget config) {
		// Each section passes its identifier to the base class; this is how
		// ShowConfigurationWindowAction can select it.
		super(SectionIdentifier.NEWSGROUPS);
		
		this.config = config;
		this.newsgroupsPanel = new NewsgroupsPanel(config, this);
		this.newsgroupsPanel.setObjectName("newsgroupsPanel");
		
		// The UI is built once, in the constructor, so the panel is already filled and listening
		// when the section is created.
		buildUI();
	}

	public void buildUI() {
		QVBoxLayout vboxLayout = new QVBoxLayout();
		vboxLayout.setMargin(0);
		vboxLayout.setSpacing(0);
		
		// The panel's own buildUI must run here, because the panel's constructor does not load
		// subscriptions or register the listener.
		this.newsgroupsPanel.buildUI();
		vboxLayout.addWidget(this.newsgroupsPanel);
		
		this.setLayout(vboxLayout);
	}
	
	@Override
	public QIcon getIcon() {
		// No icon is supplied for this section.
		return null;
	}
	
	@Override
	public String getSectionName() {
		return DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "groups");
	}
	
	@Override
	public void revert() {
		//No need
	}
	
	@Override
	protected void save() {
		//Nothing to save
	}
	
	@Override
	protected boolean validate() {
		return true;
	}
}
