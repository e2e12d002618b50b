/*
 * Before the uninstaller deletes files, removes the registry entries the installer added. The
 * uninstall entry goes first, then the file-type association, then the application registration.
 * Names come from installation.properties on the classpath, loaded once in the constructor. An
 * IOException there only prints a message, so missing keys come back as null. Progress text goes
 * to standard output, or to the file named by the OUTPUT_FILE environment variable when it is set.
 */
package com.valtanix.izpack.event;

import com.izforge.izpack.event.SimpleUninstallerListener;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.valtanix.os.win32.registry.script.ApplicationRegistrationScript;
import com.valtanix.os.win32.registry.script.FileTypeAssociationScript;
import com.valtanix.os.win32.registry.script.RegistryScriptException;
import com.valtanix.os.win32.registry.script.UninstallerRegistrationScript;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;

public class RegistryUninstallerListener extends SimpleUninstallerListener {
	private final Properties installationProperties = new Properties();

	public RegistryUninstallerListener() {

		try {
			InputStream in = getClass().getResourceAsStream(
					"/installation.properties");
			try {
				installationProperties.load(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (IOException e) {
			System.err.println("Unable to load installation.properties");
		}
	}

	@Override
	public boolean isFileListener() {
		// Returning false keeps the uninstaller from calling per-file hooks, since only
		// beforeDeletion does work here.
		return false;
	}

	@Override
	public void beforeDeletion(@SuppressWarnings("rawtypes") List files,
			AbstractUIProgressHandler handler) throws Exception {

		PrintStream out = System.out;
		String outputFile = System.getenv("OUTPUT_FILE");
		if (outputFile != null) {
			// The named file is created or truncated and written as UTF-8.
			out = new PrintStream(new File(outputFile), "UTF-8");
		}

		try {
			// If this revert throws, the association and registration reverts are skipped, and the
			// exception propagates after the stream is closed.
			revertUninstallerEntriesFromRegistry(out);

			revertFileTypeAssociationFromRegistyr(out);
		} finally {
			// Only a stream opened here is closed, so System.out stays usable.
			if (out != System.out) {
				out.close();
			}
		}
	}

	private void revertUninstallerEntriesFromRegistry(PrintStream out)
			throws RegistryScriptException {
		out.println("Reverting uninstaller entries from registry");
		UninstallerRegistrationScript uninstallerRegistrationRollback = new UninstallerRegistrationScript();

		uninstallerRegistrationRollback
				.setApplicationName(installationProperties
						.getProperty("applicationName"));

		uninstallerRegistrationRollback
				.revertScriptFromRegistry(out, out);
	}

	private void revertFileTypeAssociationFromRegistyr(PrintStream out)
			throws RegistryScriptException {
		// Remove file association
		out.println("Reverting *.nzb file-type association");
		FileTypeAssociationScript fileTypeAssociationScript = new FileTypeAssociationScript();

		// The extension and description come from the same keys the installer used, so the revert
		// targets the same association.
		fileTypeAssociationScript.setFileExtension(
				installationProperties.getProperty("fileExtension"));

		fileTypeAssociationScript.setFileDescription(
				installationProperties.getProperty("fileDescription"));

		fileTypeAssociationScript.revertScriptFromRegistry(out, out);

		// Remove application registration
		out.println("Reverting application registration");

		ApplicationRegistrationScript applicationRegistrationScript = 
				new ApplicationRegistrationScript();

		applicationRegistrationScript.setApplicationName(
				installationProperties.getProperty("applicationName"));

		applicationRegistrationScript.setCompanyName(
				installationProperties.getProperty("companyName"));

		applicationRegistrationScript
				.revertScriptFromRegistry(out, out);
	}
}
