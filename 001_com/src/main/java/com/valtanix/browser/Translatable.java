package com.valtanix.browser;

/**
 * Marker for strings that should be translated.
 */
public interface Translatable {
	String getTranslationKey();
}
