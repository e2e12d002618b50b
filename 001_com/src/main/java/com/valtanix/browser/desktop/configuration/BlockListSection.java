/*
 * Wraps a BlockListPanel as the block list page of the configuration widget and delegates saving
 * to it. validate always returns true and revert does nothing, so once the panel marks this
 * section dirty, validateAndSave always saves.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QVBoxLayout;

public class BlockListSection extends ConfigurationSection {
	private final ConfigurationWidget parent;
	private final BlockListPanel blockListPanel;

	public BlockListSection(ConfigurationWidget parent) {
		super(SectionIdentifier.BLOCKLIST);
		this.parent = parent;
		// The panel receives this section so that edits in its rows can call markDirty on it.
		blockListPanel = new BlockListPanel(parent, this);
		buildUI();
	}

	public void buildUI() {
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(blockListPanel);
		setLayout(layout);
	}

	@Override
	public QIcon getIcon() {
		return null;
	}

	@Override
	public String getSectionName() {
		return DisplayMessageService.getString(
				DisplayMessageService.Bundle.CONFIGURATION, "blocklist");
	}

	@Override
	public void revert() {
	}

	@Override
	protected void save() {
		blockListPanel.save();
	}

	@Override
	protected boolean validate() {
		return true;
	}
}
