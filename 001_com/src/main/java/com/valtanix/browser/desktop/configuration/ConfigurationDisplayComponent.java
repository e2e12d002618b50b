/*
 * Marks configuration panels as DisplayComponent subclasses without adding any behavior.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.desktop.widget.base.DisplayComponent;

public class ConfigurationDisplayComponent extends DisplayComponent {

	public ConfigurationDisplayComponent() {
		super();
	}

}
