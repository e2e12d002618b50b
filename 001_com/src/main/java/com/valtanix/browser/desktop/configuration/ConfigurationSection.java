/*
 * Base frame for one configuration page, identified by a SectionIdentifier and tracking whether
 * its data has changed. Subclasses call markDirty on edits. validateAndSave skips clean sections
 * and saves a dirty section only if validate passes.
 */
package com.valtanix.browser.desktop.configuration;

import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QIcon;

import org.apache.log4j.Logger;

public abstract class ConfigurationSection extends QFrame {
	private static final Logger log = Logger
			.getLogger(ConfigurationSection.class);

	public final QSignalEmitter.Signal0 dataChanged = new QSignalEmitter.Signal0();
	private final SectionIdentifier sectionIdentifier;
	private boolean dirty;

	public ConfigurationSection(SectionIdentifier sectionIdentifier) {
		this.sectionIdentifier = sectionIdentifier;
		dirty = false;
	}

	public boolean isIdentifiedBy(SectionIdentifier sectionIdentifier) {
		return this.sectionIdentifier == sectionIdentifier;
	}

	public SectionIdentifier getSectionIdentifier() {
		return sectionIdentifier;
	}

	/**
	 * Returns true for a clean section without validating or saving, and returns false only when a
	 * dirty section fails validation. The dirty flag is not reset here; markClean must be called
	 * separately.
	 */
	public final boolean validateAndSave() {
		if (!dirty) {
			return true;
		}
		if (validate()) {
			if (log.isInfoEnabled()) {
				log.info("Saving " + getSectionName() + " config section");
			}
			save();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Emits dataChanged on every call, even when the section is already dirty.
	 */
	public final void markDirty() {
		dataChanged.emit();
		dirty = true;
	}

	public final void markClean() {
		dirty = false;
	}

	public abstract QIcon getIcon();

	public abstract String getSectionName();

	protected abstract void save();

	public abstract void revert();

	protected abstract boolean validate();

}
