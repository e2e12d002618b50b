/*
 * Fails when a source file names a message key that a supported language's bundle lacks, or a
 * classpath resource that is not there. Each .java file is read whole and scanned with three
 * patterns: getString calls with a Bundle constant first, lookupLocalStringForName calls (checked
 * against GLOBAL), and quoted paths under the known resource folders. Every gap goes into one
 * list, so a single failing run reports all of them.
 */
package com.valtanix.browser.desktop;

import static org.junit.Assert.assertTrue;

import com.valtanix.browser.configuration.UserConfigurationServiceLocalImpl;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.browser.desktop.widget.base.StyleSheetService.StyleSheetBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Scans the sources (Maven runs tests in the module directory) for the message keys and classpath
 * resources they name literally, and checks that each exists: keys in the bundle of every
 * supported language, resources on the classpath.
 */
public class ResourcesTest {
	private static final File SOURCES = new File("src/main/java");
	/**
	 * Only a first argument written as an upper-case constant, bare or qualified, matches;
	 * getString(Locale.GERMAN, ...) does not, because the lower-case letters end [A-Z_]+ before
	 * the comma.
	 */
	private static final Pattern GET_STRING = Pattern.compile("getString\\(\\s*(?:DisplayMessageService\\.)?(?:Bundle\\.)?([A-Z_]+)\\s*,");
	private static final Pattern LOOKUP = Pattern.compile("lookupLocalStringForName\\(\\s*\"([^\"]+)\"");
	/**
	 * Captures the text between quotes, stepping over backslash escapes so an escaped quote does
	 * not end the match; escapes are kept as written.
	 */
	private static final Pattern LITERAL = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
	private static final Set<String> LANGUAGES = new UserConfigurationServiceLocalImpl().getSupportedLanguages().keySet();
	/**
	 * The optional classpath: prefix and leading slash stay outside the group, so
	 * "classpath:/icons/x.png" yields icons/x.png, the form ClassLoader.getResource expects.
	 */
	private static final Pattern RESOURCE = Pattern.compile("\"(?:classpath:)?/?((?:icons|logos|doc|velocity|stylesheets)/[^\"]+\\.\\w+)\"");

	@Test
	public void everyMessageKeyAndResourceNamedInTheSourcesExists() throws IOException {
		List<String> missing = new ArrayList<String>();
		for (File source : FileUtils.listFiles(SOURCES, new String[] {"java"}, true)) {
			String text = FileUtils.readFileToString(source, "UTF-8");
			Matcher call = GET_STRING.matcher(text);
			while (call.find()) {
				// An upper-case first argument that is no Bundle constant gives null, and the call
				// is skipped.
				Bundle bundle = bundle(call.group(1));
				// call.end() lies just past the first comma, so this is the key argument; for
				// getString(MENU_BAR, flag ? "a" : "b") it is the whole ternary, and both a and b
				// are checked below.
				String keyExpression = argument(text, call.end());
				// A key built with + is only known at run time.
				if (bundle == null || keyExpression.contains("+")) {
					continue;
				}
				Matcher literal = LITERAL.matcher(keyExpression);
				while (literal.find()) {
					checkKey(bundle, literal.group(1), source, missing);
				}
			}
			Matcher lookup = LOOKUP.matcher(text);
			while (lookup.find()) {
				checkKey(Bundle.GLOBAL, lookup.group(1), source, missing);
			}
			Matcher resource = RESOURCE.matcher(text);
			while (resource.find()) {
				checkResource(resource.group(1), source.getName(), missing);
			}
		}
		// Stylesheets are checked from the enum itself, apart from the source scan.
		for (StyleSheetBundle sheet : StyleSheetBundle.values()) {
			checkResource("stylesheets/" + sheet.getResourceName() + ".qss", "StyleSheetService", missing);
		}
		assertTrue("Missing: " + missing, missing.isEmpty());
	}

	private static Bundle bundle(String name) {
		for (Bundle bundle : Bundle.values()) {
			if (bundle.name().equals(name)) {
				return bundle;
			}
		}
		return null;
	}

	/** The text of the argument starting at from, up to the next top-level comma or parenthesis. */
	private static String argument(String text, int from) {
		int depth = 0;
		int i = from;
		for (; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				// Skips a string literal so parentheses and commas inside it do not count; when
				// this loop ends, i rests on the closing quote.
				for (i++; text.charAt(i) != '"'; i++) {
					if (text.charAt(i) == '\\') {
						i++;
					}
				}
			} else if (c == '(') {
				depth++;
			} else if (c == ')' || c == ',') {
				// Only at depth 0 does a comma or closing parenthesis end the argument, so the
				// commas of a nested call such as f(a, b) are passed over.
				if (depth == 0) {
					break;
				}
				if (c == ')') {
					depth--;
				}
			}
		}
		return text.substring(from, i);
	}

	private static void checkKey(Bundle bundle, String key, File source, List<String> missing) {
		// DisplayMessageService loads MessageBundles/<language name>/<bundle> for each supported language.
		for (String language : LANGUAGES) {
			String name = String.format("MessageBundles/%s/%s", language, bundle.getResourceName());
			try {
				// Each supported language is checked on its own, so a key missing from only one
				// language is reported for that language alone.
				if (!ResourceBundle.getBundle(name, new Locale(language)).containsKey(key)) {
					missing.add(name + ": " + key + " (" + source.getName() + ")");
				}
			} catch (MissingResourceException e) {
				// A missing bundle is recorded once for every key checked against it, so it can
				// appear many times.
				missing.add(name);
			}
		}
	}

	private static void checkResource(String path, String user, List<String> missing) {
		if (ResourcesTest.class.getClassLoader().getResource(path) == null) {
			missing.add(path + " (" + user + ")");
		}
	}
}
