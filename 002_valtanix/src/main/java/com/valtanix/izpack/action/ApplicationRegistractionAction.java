/*
 * Installer panel action that hands two Windows registry scripts to
 * RegistryScripts.applyDuringInstallation, application registration first and the uninstall entry
 * second. The application script takes its names, file description and extension from
 * installation.properties. The uninstall script takes its values from installer variables. The
 * properties are read once in the constructor from the classpath root. An IOException while
 * reading is printed and leaves whatever was loaded, and the getter returns null for absent keys.
 * The first script also gets its installation directory from the INSTALL_PATH variable.
 */
package com.valtanix.izpack.action;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.PanelAction;
import com.izforge.izpack.installer.PanelActionConfiguration;
import com.izforge.izpack.util.AbstractUIHandler;
import com.izforge.izpack.util.VariableSubstitutor;
import com.valtanix.izpack.registry.RegistryScripts;
import com.valtanix.os.win32.registry.script.ApplicationRegistrationScript;
import com.valtanix.os.win32.registry.script.UninstallerRegistrationScript;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ApplicationRegistractionAction implements PanelAction {

	private final Properties installationProperties = new Properties();

	public ApplicationRegistractionAction() {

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
					e.printStackTrace(System.err);
				}
			}
		}
	}

	@Override
	public void initialize(PanelActionConfiguration configuration) {

	}

	@Override
	public void executeAction(AutomatedInstallData installData,
			AbstractUIHandler uiHandler) {

		VariableSubstitutor variableSubstitutor = new VariableSubstitutor(
				installData.getVariables());

		// With braces required, only the ${NAME} form is replaced, so every template below is
		// written with braces.
		variableSubstitutor.setBracesRequired(true);

		// This one langpack string serves as the description for both scripts.
		String operationDescription = installData.langpack
				.getString("registeringUninstaller");

		ApplicationRegistrationScript applicationRegistrationScript = 
				new ApplicationRegistrationScript(
				operationDescription);

		applicationRegistrationScript
				.setApplicationName(getInstallationProperty("applicationName"));
		applicationRegistrationScript
				.setCompanyName(getInstallationProperty("companyName"));
		applicationRegistrationScript
				.setFileDescription(getInstallationProperty("fileDescription"));
		applicationRegistrationScript
				.setFileExtension(getInstallationProperty("fileExtension"));

		String installationPath = variableSubstitutor.substitute(
				"${INSTALL_PATH}", null);

		applicationRegistrationScript.setInstallationDir(installationPath);

		RegistryScripts.applyDuringInstallation(applicationRegistrationScript, installData);

		UninstallerRegistrationScript registrationScript = new UninstallerRegistrationScript(
				operationDescription);

		registrationScript.setApplicationName(variableSubstitutor.substitute(
				"${APPLICATION_NAME}", null));

		registrationScript.setApplicationVersion(variableSubstitutor
				.substitute("${APPLICATION_VERSION}", null));

		registrationScript.setPublisher(variableSubstitutor.substitute(
				"${PUBLISHER}", null));

		registrationScript.setUrlInfoAbout(variableSubstitutor.substitute(
				"${WEBSITE_URL}", null));

		// In the Java literal, "\\" is a single Windows path separator, so an INSTALL_PATH of
		// C:\Apps\Mimo gives C:\Apps\Mimo\Mimo.exe.
		registrationScript.setIconPath(variableSubstitutor.substitute(
				"${INSTALL_PATH}\\Mimo.exe", null));

		registrationScript.setInstallLocation(variableSubstitutor.substitute(
				"${INSTALL_PATH}", null));

		String uninstallerPath = variableSubstitutor.substitute(
				"${INSTALL_PATH}\\${APPLICATION_NAME}Uninstaller.jar", null);

		// This wraps the jar path in quotes for javaw. For C:\Apps\Mimo\MimoUninstaller.jar the
		// stored value is "javaw -jar \"C:\Apps\Mimo\MimoUninstaller.jar\" -f -x", with outer
		// quotes and backslash-escaped inner quotes.
		uninstallerPath = "\"javaw -jar \\\"" + uninstallerPath
				+ "\\\" -f -x\"";
		registrationScript.setUninstallerPath(uninstallerPath);

		RegistryScripts.applyDuringInstallation(registrationScript, installData);
	}

	/**
	 * Returns null when the key is absent or the properties failed to load.
	 */
	public String getInstallationProperty(String propertyName) {
		return installationProperties.getProperty(propertyName);
	}
}
