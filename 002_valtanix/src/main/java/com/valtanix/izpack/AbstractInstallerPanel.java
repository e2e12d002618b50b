package com.valtanix.izpack;

import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.installer.IzPanel;
import com.izforge.izpack.util.VariableSubstitutor;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class AbstractInstallerPanel extends IzPanel {
	private final Properties installationProperties = new Properties();
	private final VariableSubstitutor variableSubstitutor;
	protected final LocaleDatabase langpack;

	public AbstractInstallerPanel(InstallerFrame frame, InstallData data) {
		super(frame, data);

		// installation.properties is read from the classpath root. An IOException is only logged,
		// so the properties stay empty and lookups return null.
		InputStream propertiesStream = getClass().getResourceAsStream(
				"/installation.properties");
		try {
			installationProperties.load(propertiesStream);
		} catch (IOException e) {
			System.err.println(e.getMessage());
			e.printStackTrace(System.err);
		} finally {
			if (propertiesStream != null) {
				try {
					propertiesStream.close();
				} catch (IOException e) {
					// nothing more to do once the properties are read
				}
			}
		}

		variableSubstitutor = new VariableSubstitutor(data.getVariables());
		// Braces are required, so only ${NAME} references are replaced.
		variableSubstitutor.setBracesRequired(true);

		langpack = data.langpack;
	}
	
	public LocaleDatabase getLangpack() {
		return langpack;
	}

	public String getInstallationProperty(String propertyName) {
		return installationProperties.getProperty(propertyName);
	}
	
	/**
	 * IzPack 4.3.5 calls panelActivate from a plain thread. A panel that builds its Swing components
	 * there calls this first: off the event thread it runs panelActivate on that thread, waits for it
	 * and answers true, and the caller returns.
	 */
	protected boolean activatedOnEventThread() {
		if (SwingUtilities.isEventDispatchThread()) {
			return false;
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					panelActivate();
				}
			});
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
		return true;
	}

	protected void addSpace() {
		add(new JLabel(" "), "nextLine");
	}

	protected String substitute(String toBeSubstituted) {
		return variableSubstitutor.substitute(toBeSubstituted, null);
	}

	/**
	 * Looks up the key for this panel class, then resolves ${...} variables in the translated
	 * text.
	 */
	protected String translate(String langpackKey) {
		String translatedValue = getI18nStringForClass(langpackKey);

		return substitute(translatedValue);
	}	
}
