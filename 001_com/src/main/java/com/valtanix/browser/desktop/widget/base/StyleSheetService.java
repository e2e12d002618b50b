/*
 * Returns the text of a Qt style sheet for one of a fixed set of bundles, reading it from the
 * classpath on first request and keeping it in a static map. A missing or unreadable file yields
 * null; because null is not cached, the next call tries the file again.
 */
package com.valtanix.browser.desktop.widget.base;

import com.trolltech.qt.core.QFile;
import com.trolltech.qt.core.QIODevice;

import java.util.EnumMap;

import org.apache.log4j.Logger;

/**
 * Loads style sheets from the classpath and caches them per bundle
 */
public class StyleSheetService {

	private static final Logger log = Logger.getLogger(StyleSheetService.class);
	
	public static enum StyleSheetBundle {
		GLOBAL("global"),
		ALERTS("alerts"),
		CONTENT("content"),
		TASK("task"),
		CONFIGURATION("configuration"),
		SIDE_PANEL("side_panel");
		
		private final String resourceName;
		
		private StyleSheetBundle(final String resourceName) {
			this.resourceName = resourceName;
		}
		
		public String getResourceName() {
			return resourceName;
		}
	}
	
	/**
	 * Holds only sheets that were read successfully, keyed by bundle.
	 */
	private static final EnumMap<StyleSheetBundle, String> LOADED_STYLESHEETS = new EnumMap<StyleSheetBundle, String>(StyleSheetBundle.class);

	private static final String STYLE_PATH_PREFIX = "stylesheets/";
	
	public static final String getStyleSheet(final StyleSheetBundle styleSheetBundle) {
		String styleSheet = LOADED_STYLESHEETS.get(styleSheetBundle);
		
		if(styleSheet == null) {
			// For example SIDE_PANEL resolves to classpath:stylesheets/side_panel.qss.
			final String styleSheetPath = "classpath:" + STYLE_PATH_PREFIX + styleSheetBundle.getResourceName() + ".qss";
			try {
				final QFile qssFile = new QFile(styleSheetPath);
				
				if(qssFile.exists()) {
					log.info("Loaded style sheet: " + styleSheetPath);
					qssFile.open(QIODevice.OpenModeFlag.ReadOnly);
					
					styleSheet = qssFile.readAll().toString();
					
					qssFile.close();
					LOADED_STYLESHEETS.put(styleSheetBundle, styleSheet);
				}
			} catch (Exception ex) {
				// The exception is logged and swallowed, so the caller gets null.
				log.warn("Could not load stylesheet:" + styleSheetPath + " - " + ex.getMessage());
			}
		}
		
		return styleSheet;		
	}
}
