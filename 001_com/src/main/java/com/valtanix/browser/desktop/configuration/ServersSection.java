/*
 * Places ServerPanel as the configuration section identified as SERVERS. save delegates to the
 * panel, which returns after handing its work to a background thread. revert does nothing, and
 * validate always passes.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QVBoxLayout;

public class ServersSection extends ConfigurationSection {
	private final ConfigurationWidget parent;
	private final ServerPanel serverPanel;

	public ServersSection(ConfigurationWidget parent) {
		super(SectionIdentifier.SERVERS);
		this.parent = parent;
		// The panel receives this section so that its edits can call markDirty; it must exist
		// before buildUI adds it to the layout.
		this.serverPanel = new ServerPanel(this);
		this.buildUI();
	}

	public void buildUI() {
		QVBoxLayout vboxLayout = new QVBoxLayout();
		vboxLayout.addWidget(serverPanel);
		this.setLayout(vboxLayout);
	}

	@Override
	public QIcon getIcon() {
		return null;
	}

	@Override
	public String getSectionName() {
		return DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "servers");
	}

	@Override
	public void revert() {
		// No need
	}

	@Override
	protected void save() {
		this.serverPanel.save();
	}

	@Override
	protected boolean validate() {
		return true;
	}
}
