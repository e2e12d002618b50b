package com.valtanix.os.win32.registry.script;

import com.valtanix.os.win32.registry.AddOperation;
import com.valtanix.os.win32.registry.DeleteOperation;
import com.valtanix.os.win32.registry.Hive;
import com.valtanix.os.win32.registry.RegistryKey;
import com.valtanix.os.win32.registry.RegistryOperation;
import com.valtanix.os.win32.registry.RegistryValueType;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * When a new application is installed, Windows needs several
 * application-related values which can be used to inform the
 * user.
 * 
 * When an explicit uninstaller is added, a registry entry must
 * be added to the uninstaller registry key in order to activate
 * it using the standard Windows operating system menu.
 */
public class UninstallerRegistrationScript extends AbstractRegistryScript {

	/**
	 * The short description for this script.
	 */
	private final String title;
	
	/**
	 * The name of the application's uninstall key, which is also
	 * used as its display name.
	 */
	private String applicationName;

	/**
	 * Lists the version of the application. Usually in the N.N.N.N 
	 * format.
	 */
	private String applicationVersion;

	/**
	 * The complete path to the icon file, including the file name 
	 * and extension.
	 */
	private String iconPath;
	
	/**
	 * The folder where the executable is located. Some uninstallers 
	 * require the presence of this value.
	 */
	private String installLocation;
	
	/**
	 * Points to the uninstaller for this application, also known to be
	 * a single string with the complete command line required to 
	 * launch it in the default, uninstall, mode.
	 */
	private String uninstallerPath;
	
	/**
	 * The name of the application publisher.
	 */
	private String publisher;
	
	/**
	 * The URL which is stored as the "URLInfoAbout" value of the
	 * uninstall key.
	 */
	private String urlInfoAbout;

	/**
	 * Creates a new {@link UninstallerRegistrationScript} instance with
	 * default settings.
	 */
	public UninstallerRegistrationScript() {
		// The default title is the class simple name.
		this(UninstallerRegistrationScript.class.getSimpleName());
	}
	
	/**
	 * Creates a new {@link UninstallerRegistrationScript} instance with
	 * a given readable title.
	 */
	public UninstallerRegistrationScript(String title) {

		// Store the readable title.
		this.title = title;
	}

	/**
	 * The title is final and is returned as given, so it may be null when the constructor received
	 * null.
	 */
	@Override
	public String getTitle() {
		
		return this.title;
	}

	/**
	 * Sets the readable name of the (uninstaller) application.
	 * 
	 * @param applicationName The readable name of the
	 * (uninstaller) application.
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * Sets number of this version of the application.
	 * 
	 * @param applicationVersion The number of this (uninstaller) 
	 * application version.
	 */
	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	/**
	 * Sets the icon file which is stored as the "DisplayIcon" value.
	 * 
	 * @param iconPath The (absolute) path of the icon file.
	 */
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	/**
	 * Sets the folder where the executable is located. Some uninstallers 
	 * require the presence of this value.
	 * 
	 * @param installLocation The folder where the executable is located.
	 */
	public void setInstallLocation(String installLocation) {
		this.installLocation = installLocation;
	}

	/**
	 * Sets the path to the uninstaller for this application, also known 
	 * to be a single string with the complete command line required to 
	 * launch it in the default, uninstall, mode.
	 * 
	 * @param uninstallerPath The path to the uninstaller for this 
	 * application, also known to be a single string with the complete 
	 * command line required to launch it in the default, uninstall, 
	 * mode.
	 */
	public void setUninstallerPath(String uninstallerPath) {
		this.uninstallerPath = uninstallerPath;
	}

	/**
	 * Sets the name of the (uninstaller) application publisher.
	 * 
	 * @param publisher The name of the (uninstaller) application publisher.
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * Sets the URL which is stored as the "URLInfoAbout" value.
	 * 
	 * @param urlInfoAbout The URL with information about the application.
	 */
	public void setUrlInfoAbout(String urlInfoAbout) {
		this.urlInfoAbout = urlInfoAbout;
	}

	@Override
	public int getExpectedOperationCount() {

		// This must equal the nine add operations in apply. Revert queues only two.
		return 9;
	}

	@Override
	public void applyScriptToRegistry() throws RegistryScriptException {

		// Passes a null callback through the single-callback overload, which supplies System.out
		// and System.err.
		this.applyScriptToRegistry(null);
	}
	
	@Override
	public void applyScriptToRegistry(OperationCallback callback, PrintStream out, PrintStream err) throws RegistryScriptException {

		// All seven fields are mandatory and checked before any operation is built, so a missing
		// value leaves the registry untouched.
		if (this.applicationName == null)
			throw new NullPointerException("'applicationName' can not be null");

		if (this.applicationVersion == null)
			throw new NullPointerException("'applicationVersion can not be null");

		if (this.iconPath == null)
			throw new NullPointerException("'iconPath' can not be null");

		if (this.installLocation == null)
			throw new NullPointerException("'installLocation can not be null");

		if (this.uninstallerPath == null)
			throw new NullPointerException("'uninstallerPath' can not be null");
		
		if (this.publisher == null)
			throw new NullPointerException("'publisher' can not be null");

		if (this.urlInfoAbout == null)
			throw new NullPointerException("'urlInfoAbout' can not be null");

		// Create the registry key.
		RegistryKey key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, 
				"SOFTWARE", 
				"Microsoft",
				"Windows", 
				"CurrentVersion", 
				"Uninstall", 
				this.applicationName);
		
		// The application name is both the subkey under Uninstall and the DisplayName value.
		// Revert must therefore run with the same name used to apply, or it targets a different
		// key.
		List<RegistryOperation> operations = new ArrayList<RegistryOperation>();
		
		// Add "DisplayName" to the registry.
		AddOperation addOperation = new AddOperation(key, "DisplayName", this.applicationName);
		addOperation.setForce(true);
		operations.add(addOperation);
		
		// Add "DisplayVersion" to the registry.
		addOperation = new AddOperation(key, "DisplayVersion", this.applicationVersion);
		addOperation.setForce(true);
		operations.add(addOperation);
		
		// Add "DisplayIcon" to the registry.
		addOperation = new AddOperation(key, "DisplayIcon", "\"" + this.iconPath + "\"");
		// The icon path is wrapped in double quotes, e.g. C:\x\app.ico becomes "C:\x\app.ico".
		// InstallLocation is quoted the same way, while UninstallString is stored as given, so the
		// caller supplies any quoting it needs.
		addOperation.setForce(true);
		operations.add(addOperation);
		
		// Add "UninstallString" to the registry.
		addOperation = new AddOperation(key, "UninstallString", this.uninstallerPath);
		addOperation.setForce(true);
		operations.add(addOperation);

		// Add "InstallLocation" to the registry.
		addOperation = new AddOperation(key, "InstallLocation", "\"" + this.installLocation + "\"");
		addOperation.setForce(true);
		operations.add(addOperation);
		
		// Add "Publisher" to the registry.
		addOperation = new AddOperation(key, "Publisher", this.publisher);
		addOperation.setForce(true);
		operations.add(addOperation);

		// Add "URLInfoAbout" to the registry.
		addOperation = new AddOperation(key, "URLInfoAbout", this.urlInfoAbout);
		addOperation.setForce(true);
		operations.add(addOperation);

		// Add "NoModify" to the registry.
		addOperation = new AddOperation(key, "NoModify", RegistryValueType.REG_DWORD, Integer.valueOf(1));
		// Stored as REG_DWORD 1, unlike the string values above. Windows reads these two flags to
		// hide the Modify and Repair actions for the entry.
		addOperation.setForce(true);
		operations.add(addOperation);

		// Add "NoRepair" to the registry.
		addOperation = new AddOperation(key, "NoRepair", RegistryValueType.REG_DWORD, Integer.valueOf(1));
		addOperation.setForce(true);
		operations.add(addOperation);

		// Perform all operations.
		this.performOperations(operations, callback, out, err);
	}

	@Override
	public void revertScriptFromRegistry(OperationCallback callback, PrintStream out, PrintStream err) throws RegistryScriptException {
		
		// Revert needs only the application name, because it locates the whole uninstall key by
		// that name.
		if (this.applicationName == null)
			throw new NullPointerException("'applicationName' can not be null");

		// Create the registry key.
		RegistryKey key = new RegistryKey(Hive.HKEY_LOCAL_MACHINE, 
				"SOFTWARE", 
				"Microsoft",
				"Windows", 
				"CurrentVersion", 
				"Uninstall", 
				this.applicationName);
		
		List<RegistryOperation> operations = new ArrayList<RegistryOperation>();

		// Add a tree delete operation.
		DeleteOperation deleteOperation = new DeleteOperation(key, true);
		// The delete built with true runs first, and the plain delete of the same key follows it.
		deleteOperation.setForce(true);
		operations.add(deleteOperation);

		// Add an explicit key delete.
		deleteOperation = new DeleteOperation(key);
		deleteOperation.setForce(true);
		operations.add(deleteOperation);

		// Perform all operations.
		this.performOperations(operations, callback, out, err);
	}
}
