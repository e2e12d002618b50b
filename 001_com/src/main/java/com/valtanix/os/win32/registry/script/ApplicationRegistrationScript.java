package com.valtanix.os.win32.registry.script;

import com.valtanix.os.win32.registry.AddOperation;
import com.valtanix.os.win32.registry.DeleteOperation;
import com.valtanix.os.win32.registry.Hive;
import com.valtanix.os.win32.registry.RegistryKey;
import com.valtanix.os.win32.registry.RegistryOperation;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An {@link ApplicationRegistrationScript} instance can be used
 * to compile a batch of registry entries in order install or
 * remove the required registry changes to add support for a new
 * application type.
 * 
 * The target application type must have a corresponding file
 * extension. Adding support for this file extension, means that
 * it will be associated with the target application.
 */
public class ApplicationRegistrationScript extends AbstractRegistryScript {

	/**
	 * Null means getTitle falls back to the class simple name.
	 */
	private String title;
	private String companyName;
	private String applicationName;
	private String installationDir;
	private String fileExtension;
	private String fileDescription;
	
	/**
	 * A null title makes getTitle return the class simple name.
	 */
	public ApplicationRegistrationScript() {
		
		this(null);
	}

	/**
	 * Creates a new {@link ApplicationRegistrationScript} instance
	 * with an explicitly defined title.
	 * 
	 * @param title A readable title for this {@link ApplicationRegistrationScript}.
	 */
	public ApplicationRegistrationScript(String title) {
		this.title = title;
	}

	/**
	 * Returns the readable title, or the class based default title
	 * if none was set.
	 */
	@Override
	public String getTitle() {
		return this.title != null ? this.title : super.getTitle();
	}

	/**
	 * Sets the name of the corresponding application.
	 * 
	 * @param applicationName The name of the corresponding application.
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * Sets the name of the company who produced the application.
	 * 
	 * @param companyName The name of the company who published
	 * the application.
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * Sets the file description which will be used for this registry
	 * entry.
	 * 
	 * @param fileDescription The file description which will be used
	 * for this registry entry.
	 */
	public void setFileDescription(String fileDescription) {
		this.fileDescription = fileDescription;
	}
	
	/**
	 * Sets the file extension which will be associated with the
	 * (target) application.
	 * 
	 * @param fileExtension The file extension which will be 
	 * associated with the (target) application.
	 */
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	/**
	 * Sets the path of the installation directory for the application
	 * 
	 * @param installationDir The path of the installation directory
	 * of the application.
	 */
	public void setInstallationDir(String installationDir) {
		this.installationDir = installationDir;
	}
	
	/**
	 * Sets the readable title for this {@link RegistryScript}.
	 * 
	 * @param title The readable title for this {@link ApplicationRegistrationScript}.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	
	@Override
	public void applyScriptToRegistry(OperationCallback callback, PrintStream out, PrintStream err) throws RegistryScriptException {

		// Every field is checked before any operation is built, so a missing value fails with
		// NullPointerException and nothing is written.
		if (this.companyName == null)
			throw new NullPointerException("'companyName' can not be null");
		
		if (this.applicationName == null)
			throw new NullPointerException("'applicationName' can not be null");

		if (this.installationDir == null)
			throw new NullPointerException("'installationDir' can not be null");

		if (this.fileExtension == null)
			throw new NullPointerException("'fileExtension' can not be null");

		if (this.fileDescription == null)
			throw new NullPointerException("'fileDescription' can not be null");

		// Exactly five add operations are queued below. getExpectedOperationCount must stay in
		// step with this list.
		List<RegistryOperation> operations = new ArrayList<RegistryOperation>();
		
		// KEY: HKEY_LOCAL_MACHINE\SOFTWARE\<CompanyName>\<ApplicationName>
		// NAME: Path
		RegistryKey key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, "SOFTWARE", this.companyName, this.applicationName);
		AddOperation addOperation = new AddOperation(key, "Path", installationDir);
		addOperation.setForce(true);
		operations.add(addOperation);

		// KEY: HKEY_LOCAL_MACHINE\SOFTWARE\<CompanyName>\<ApplicationName>\Components
		// NAME: Main
		key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, 
				"SOFTWARE", 
				this.companyName, 
				this.applicationName,
				"Components");
		addOperation = new AddOperation(key, "Main", "1");
		addOperation.setForce(true);
		operations.add(addOperation);
		
		// KEY: HKEY_LOCAL_MACHINE\SOFTWARE\<CompanyName>\<ApplicationName>\Capabilities
		// NAME: ApplicationDescription
		key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, 
				"SOFTWARE", 
				this.companyName, 
				this.applicationName,
				"Capabilities");
		// The executable path is derived from both fields. For example, installationDir
		// "C:\Apps\Y" and applicationName "Y" give "C:\Apps\Y\Y.exe". A trailing backslash on
		// installationDir would give a doubled separator.
		addOperation = new AddOperation(key, "ApplicationDescription", String.format("%s\\%s.exe", this.installationDir, this.applicationName));
		addOperation.setForce(true);
		operations.add(addOperation);

		// KEY: HKEY_LOCAL_MACHINE\SOFTWARE\<CompanyName>\<ApplicationName>\Capabilities\FileAssociations
		// NAME: <.FileExtension>
		// VALUE: <FileDescription>
		key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, 
				"SOFTWARE", 
				this.companyName, 
				this.applicationName,
				"Capabilities",
				"FileAssociations");
		addOperation = new AddOperation(key, this.fileExtension, this.fileDescription);
		addOperation.setForce(true);
		operations.add(addOperation);
		
		// KEY: HKEY_LOCAL_MACHINE\SOFTWARE\RegisteredApplications
		// NAME: <ApplicationName>
		key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, "SOFTWARE", "RegisteredApplications");
		// The value is relative to HKEY_LOCAL_MACHINE and must name the Capabilities key built
		// above. For example, company "X" and application "Y" give "SOFTWARE\X\Y\Capabilities".
		addOperation = new AddOperation(key, this.applicationName, String.format("SOFTWARE\\%s\\%s\\Capabilities",
				this.companyName,
				this.applicationName));
		addOperation.setForce(true);
		operations.add(addOperation);

		// Perform all operations.
		this.performOperations(operations, callback, out, err);
	}

	/**
	 * Returns the fixed number of operations this script applies.
	 */
	@Override
	public int getExpectedOperationCount() {
		// This counts only the apply operations. Revert queues six operations, so a callback sees
		// six notifications during a revert.
		return 5;
	}

	@Override
	public void revertScriptFromRegistry(OperationCallback callback, PrintStream out, PrintStream err) throws RegistryScriptException {

		// Revert needs only the company and application names, so a script configured with just
		// those two can remove the entries.
		if (this.companyName == null)
			throw new NullPointerException("'companyName' can not be null");
		
		if (this.applicationName == null)
			throw new NullPointerException("'applicationName' can not be null");

		// Keys are deleted deepest first: Components, FileAssociations, Capabilities, the
		// application key, then the company key. Each key is removed after the keys beneath it.
		List<RegistryOperation> operations = new ArrayList<RegistryOperation>();

		// KEY: HKEY_LOCAL_MACHINE\SOFTWARE\<CompanyName>\<ApplicationName>\Components
		RegistryKey key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, 
				"SOFTWARE", 
				this.companyName, 
				this.applicationName,
				"Components");
		DeleteOperation deleteOperation = new DeleteOperation(key);
		deleteOperation.setForce(true);
		operations.add(deleteOperation);
		
		// KEY: HKEY_LOCAL_MACHINE\SOFTWARE\<CompanyName>\<ApplicationName>\Capabilities\FileAssociations
		key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, 
				"SOFTWARE", 
				this.companyName, 
				this.applicationName,
				"Capabilities",
				"FileAssociations");
		deleteOperation = new DeleteOperation(key);
		deleteOperation.setForce(true);
		operations.add(deleteOperation);

		// KEY: HKEY_LOCAL_MACHINE\SOFTWARE\<CompanyName>\<ApplicationName>\Capabilities
		key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, 
				"SOFTWARE", 
				this.companyName, 
				this.applicationName,
				"Capabilities");
		deleteOperation = new DeleteOperation(key);
		deleteOperation.setForce(true);
		operations.add(deleteOperation);
		
		// KEY: HKEY_LOCAL_MACHINE\SOFTWARE\<CompanyName>\<ApplicationName>
		key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, 
				"SOFTWARE", 
				this.companyName, 
				this.applicationName);
		deleteOperation = new DeleteOperation(key);
		deleteOperation.setForce(true);
		operations.add(deleteOperation);

		// KEY: HKEY_LOCAL_MACHINE\SOFTWARE\<CompanyName>
		key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, 
				"SOFTWARE", 
				this.companyName);
		deleteOperation = new DeleteOperation(key);
		deleteOperation.setForce(true);
		operations.add(deleteOperation);

		// KEY: HKEY_LOCAL_MACHINE\SOFTWARE\RegisteredApplications
		// NAME: <ApplicationName>
		key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, "SOFTWARE", "RegisteredApplications");
		// This removes only the value named after the application and leaves the
		// RegisteredApplications key in place.
		deleteOperation = new DeleteOperation(key, this.applicationName);
		deleteOperation.setForce(true);
		operations.add(deleteOperation);

		// Perform all operations.
		this.performOperations(operations, callback, out, err);
	}
}
