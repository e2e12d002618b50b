/*
 * Looks up localised strings in per-locale property bundles, falling back to English and then to
 * the key itself. The locale comes from currentLocale once changeLocale has set it, and otherwise
 * from the browser's current locale. getBundle loads bundles under RESOURCE_PATH_FORMAT and caches
 * them by requested locale and bundle name in a static map, which changeLocale empties. getString
 * formats the text with MessageFormat when parameters are given, and getTranslatedString replaces
 * each {key} placeholder in a source string. The single enum constant serves the global bundle
 * through LocalStringProvider.
 */
package com.valtanix.browser.desktop.widget.base;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.UserConfigurationService;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.common.Preconditions;
import com.valtanix.common.util.LocalStringProvider;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public enum DisplayMessageService implements LocalStringProvider {
	SINGLE_INSTANCE;
	private static final Logger log = Logger.getLogger(DisplayMessageService.class);
	/**
	 * The outer key is the locale as requested, before correctLocale changes it, and the inner key
	 * is the bundle's resource name. A failed load is not stored, so it is tried again on the next
	 * lookup.
	 */
	private static final Map<Locale, Map<String,ResourceBundle>> LOADED_BUNDLES = new HashMap<Locale, Map<String,ResourceBundle>>();
	private static final Locale FALLBACK_LOCALE = Locale.ENGLISH;
	/**
	 * The first placeholder is the language code and the second is the bundle name, for example
	 * MessageBundles/en/global.
	 */
	private static final String RESOURCE_PATH_FORMAT = "MessageBundles/%s/%s";
	/**
	 * Null until changeLocale is first called.
	 */
	private static Locale currentLocale;
	
    /**
     * @return the single instance.
     */
    public static DisplayMessageService getInstance() {
        return SINGLE_INSTANCE;
    }
    
    @Override
	public String lookupLocalStringForName(String name, Object...params) {
    	// Every lookup through the LocalStringProvider interface uses the global bundle.
    	return getString(Bundle.GLOBAL, name, params);
    }

	public static String getString(Bundle bundle, String key, Object... params) {
		Locale locale = currentLocale;
		if (locale == null) {
			locale = Browser.getInstance().getCurrentLocale();
		}

		return getString(locale, bundle, key, params);
	}

	public static String getString(Locale locale, Bundle bundle, String key, Object... params) {
		Preconditions.notNull(locale, "locale");
		Preconditions.notNull(bundle, "bundle");
		Preconditions.notNull(key, "key");
		String result;
		ResourceBundle rb = getBundle(locale, bundle.getResourceName());
		try {
			if (rb == null) {
				// A bundle that failed to load is treated like a missing key, so the same fallback
				// applies.
				throw new MissingResourceException("Message bundle not loaded", bundle.getResourceName(), key);
			}
			result = rb.getString(key);
		} catch (MissingResourceException mre) {
			// Fall back to en
			log.warn(String.format("Failed to find key '%s' in " + RESOURCE_PATH_FORMAT + ".properties", key, (locale == null ? null
					: locale.getDisplayLanguage().toLowerCase()), bundle));
			// The recursion passes no parameters, so the fallback text is formatted only once,
			// below. It ends at English, where a missing key returns the key itself.
			if (!locale.equals(FALLBACK_LOCALE)) {
				result = getString(FALLBACK_LOCALE, bundle, key);
				if (result != null) {
					log.info(String.format("Found key '%s' in " + RESOURCE_PATH_FORMAT + ".properties", key, FALLBACK_LOCALE.getDisplayLanguage().toLowerCase(), bundle));
				}
			} else {
				log.error(String.format("Unable to find key '%s' for any locale; defaulting to display key", key));
				// we have failed at finding the default, all we can do is return the key
				result = key;
			}
		}

	    if (params.length > 0) {
			try {
				// MessageFormat treats a single quote as the start of a literal, so quotes are
				// doubled first. "Can't open {0}" becomes "Can''t open {0}" and then formats as
				// "Can't open x".
				result = result.replace("'", "''"); // must escape single quotes
				result = MessageFormat.format(result, params);
			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				Iterator<?> it = Arrays.asList(params).iterator();
				while (it.hasNext()) {
					sb.append("'");
					sb.append(it.next().toString());
					sb.append("'");
					if (it.hasNext()) {
						sb.append(", ");
					}
				}
				
				log.error(String.format("Unable to format message '%s' from " + RESOURCE_PATH_FORMAT +".properties and parameters %s", result, locale.getDisplayLanguage().toLowerCase(), bundle, sb), e);
			}
	    }
	    
	    return result;
	}

	public static String getTranslatedString(Bundle bundle, String src) {
		Preconditions.notNull(bundle, "bundle");
		Preconditions.notNull(src, "sourceString");
		String result;
		Locale locale = currentLocale;
		if (locale == null) {
			locale = Browser.getInstance().getCurrentLocale();
		}
		ResourceBundle rb = getBundle(locale, bundle.getResourceName());
		result = src;
		// Matches placeholders made only of letters and digits, such as {fileMenu} or {1}; key is
		// the text between the braces.
		Matcher m = Pattern.compile("\\{([A-Za-z0-9]+)\\}").matcher(result);
		while (m.find()) {
			String key = m.group(1);
			String foo = null;
			try {
				if (rb == null) {
					throw new MissingResourceException("Message bundle not loaded", bundle.getResourceName(), key);
				}
				foo = rb.getString(key);
			} catch (MissingResourceException mre) {
				// Fall back to en
				foo = null;
				log.warn(String.format("Failed to find key '%s' in " + RESOURCE_PATH_FORMAT + ".properties", key, (locale == null ? null
						: locale.getDisplayLanguage().toLowerCase()), bundle));
				// The English fallback is done inline here. If English also lacks the key, the
				// bare key name without braces is substituted.
				if (!locale.equals(FALLBACK_LOCALE)) {
					try {
						ResourceBundle fallback = getBundle(FALLBACK_LOCALE, bundle.getResourceName());
						if (fallback == null) {
							throw new MissingResourceException("Message bundle not loaded", bundle.getResourceName(), key);
						}
						foo = fallback.getString(key);
						if (foo != null) {
							log.info(String.format("Found key '%s' in " + RESOURCE_PATH_FORMAT + ".properties", key, FALLBACK_LOCALE.getDisplayLanguage().toLowerCase(), bundle));
						}
					} catch (MissingResourceException e) {
						log.warn(String.format("Failed to find key '%s' in " + RESOURCE_PATH_FORMAT + ".properties", key, (FALLBACK_LOCALE == null ? null
								: FALLBACK_LOCALE.getDisplayLanguage().toLowerCase()), bundle));
						log.error(String.format("Unable to find key '%s' for any locale; defaulting to display key", key));
						// we have failed at finding the default, all we can do is return the key
						foo = key;
					}
				} else {
					log.error(String.format("Unable to find key '%s' for any locale; defaulting to display key", key));
					foo = key;
				}
			}
			// Every copy of this placeholder is replaced at once, and quoteReplacement keeps any $
			// or \ in the translation literal. The matcher still scans the original source, so a
			// repeated placeholder is looked up again but has nothing left to replace.
			Pattern p = Pattern.compile(Pattern.quote(m.group(0)));
			result = p.matcher(result).replaceAll(Matcher.quoteReplacement(foo));
		}
		return result;
	}

	private static ResourceBundle getBundle(Locale locale, String bundleId) {
		// Creates the inner map for a locale the first time that locale is used.
		if (!LOADED_BUNDLES.containsKey(locale)) {
			LOADED_BUNDLES.put(locale, new HashMap<String, ResourceBundle>());
		}
		ResourceBundle result = LOADED_BUNDLES.get(locale).get(bundleId);
		if (result == null) {
			// The file path and the bundle lookup both use the corrected locale, while the cache
			// stays keyed by the requested one.
			Locale finalLocale = correctLocale(locale);
			String file_locale = finalLocale.getLanguage().toLowerCase();

			try {
				// A load failure is logged and null is returned, which callers treat as a missing
				// key.
				result = ResourceBundle.getBundle(String.format(RESOURCE_PATH_FORMAT, file_locale, bundleId), finalLocale);
				LOADED_BUNDLES.get(locale).put(bundleId, result);
			} catch (Exception e) {
				log.error(String.format("Unable to load message bundle '%s' for locale '%s'", bundleId, file_locale), e);
			}
		}
		return result;
	}

	private static Locale correctLocale(Locale locale) {
		UserConfigurationService userConfigurationService = CoreServicesProviderImpl.get().getUserConfigurationService();
		Locale finalLocale;
		// A language code found among the supported languages is kept. Any other code is replaced
		// by the configured language name for it, lower-cased, and used as a new locale.
		if (userConfigurationService.getSupportedLanguages().keySet().contains(locale.getLanguage())) {
			finalLocale = locale;
		} else {
			String normalizedLocale = userConfigurationService.getLanguageNameForLanguageCode(locale.getLanguage());
			finalLocale = new Locale(normalizedLocale.toLowerCase());
			if (log.isDebugEnabled()) {
				log.debug(String.format("Corrected locale '%s' to be '%s'", locale.getLanguage(), finalLocale.getLanguage()));
			}
		}
		return finalLocale;
	}

	public static void changeLocale(Locale locale) {
		// The locales are compared by reference, so an equal but distinct Locale instance still
		// saves the setting and clears the cache.
		if (locale != currentLocale) {
			// The new locale is saved before the bundle cache is cleared and the locale is
			// switched.
			CoreServicesProviderImpl.get().getUserConfigurationService().savePersistedLocale(locale);
			// Flush the caches
			LOADED_BUNDLES.clear();
			log.info("Cleared cached resource bundles");
			currentLocale = locale;
			log.info(String.format("Using " + RESOURCE_PATH_FORMAT +".properties", currentLocale.getDisplayLanguage().toLowerCase(), "*"));
		}
	}

	/**
	 * Each constant names one property bundle, and its resource name forms the last part of the
	 * bundle's path.
	 */
	public enum Bundle {
		GLOBAL("global"),
		MENU_BAR("menu_bar"),
		ALERTS("alerts"),
		CONTENT("content"),
		MESSAGE("message"),
		NEWSGROUP("newsgroup"),
		SEARCH("search"),
		TASK("task"),
		CONFIGURATION("configuration"),
		SIDE_PANEL("side_panel");
		private final String resourceName;
		private Bundle(String resourceName) {
			this.resourceName = resourceName;
		}
		public String getResourceName() {
			return resourceName;
		}
		@Override
		public String toString() {
			// Returning the resource name lets the constant be passed straight into the %s slots
			// of the log formats.
			return resourceName;
		}
	}
}
