/*
 * Checkable tool button that stands for one configuration section and asks the ConfigurationWidget
 * to show that section when clicked. Its text and object name come from the section name; for
 * example, a section named "Blocklist" gives the object name "BlocklistSectionButton".
 */
package com.valtanix.browser.desktop.configuration;

import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QToolButton;

public class ConfigurationSectionButton extends QToolButton {

	private final ConfigurationWidget parent;
	private final ConfigurationSection section;

	public ConfigurationSectionButton(ConfigurationWidget parent, ConfigurationSection section) {
		this.parent = parent;
		this.section = section;
		setObjectName(section.getSectionName() + "SectionButton");
		clicked.connect(this, "press()");
		buildUI();
	}

	private void buildUI() {
		setText(section.getSectionName());
		setAutoRaise(true);
		setCheckable(true);
		setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Preferred);
	}

	/**
	 * Invoked by name through the clicked signal connection made in the constructor.
	 */
	@SuppressWarnings("unused")
	void press() {
		parent.showSection(section.getSectionIdentifier());
	}

	public boolean isResponsibleFor(SectionIdentifier sectionIdentifier) {
		return section.isIdentifiedBy(sectionIdentifier);
	}

	public ConfigurationSection getSection() {
		return section;
	}
	
}
