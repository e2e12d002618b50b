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
 * This script basically sets the default open command for the given
 * file extension and optionally specifies and icon path (for the 
 * given file extension) plus command-line arguments.
 */
public class FileTypeAssociationScript extends AbstractRegistryScript {

	/**
	 * Used as the default verb and as the key for the context menu text. The command key below
	 * spells "open" literally, so changing this constant does not move it.
	 */
	private static final String DEFAULT_ACTION = "open";
	
	/**
	 * A simple description for this script.
	 */
	private String title;
	
	/**
	 * The file extension (including the 'dot') for which the application
	 * path must be set.
	 */
	private String fileExtension;
	
	/**
	 * A simple description of the given file extension.
	 */
	private String fileDescription;

	/**
	 * The text of the default (open) context menu entry.
	 */
	private String contextMenuEntry;
	
	/**
	 * Path of an icon which will be used for files with the 
	 * given file extension.
	 */
	private String iconPath;

	/**
	 * If multiple icons are contained in the icon file, the icon index 
	 * specifies which icon to associate with the file extension.
	 */
	private int iconIndex;
	
	/**
	 * The application (executable) path which will be used
	 * to open files with the given file extension.
	 */
	private String applicationPath;
	
	/**
	 * Creates a new {@link FileTypeAssociationScript} with a
	 * default title.
	 */
	public FileTypeAssociationScript() {
		
		// The default title is the class simple name. Passing null to the other constructor makes
		// getTitle return null, because there is no fallback here.
		this(FileTypeAssociationScript.class.getSimpleName());
	}

	/**
	 * Creates a new {@link FileTypeAssociationScript} with
	 * a given title.
	 * 
	 * @param title A readable title for this script.
	 */
	public FileTypeAssociationScript(String title) {
		
		this.title = title;
		
		// Set a sensible default value for the icon index.
		this.setIconIndex(0);
	}

	/**
	 * Returns the title for this script.
	 * 
	 * @return The title for this script.
	 */
	@Override
	public String getTitle() {
		
		return this.title;
	}

	/**
	 * Sets the file extension (including the 'dot') for which 
	 * the application path must be set.
	 * 
	 * @param fileExtension The file extension (including the 'dot') for which 
	 * the application path must be set.
	 */
	public void setFileExtension(String fileExtension) {
		
		this.fileExtension = fileExtension;
	}

	/**
	 * Sets a simple description of the given file extension.
	 * 
	 * @param fileDescription A simple description of the given 
	 * file extension.
	 */
	public void setFileDescription(String fileDescription) {
		
		this.fileDescription = fileDescription;
	}

	/**
	 * Sets a simple command for the context menu entry.
	 * 
	 * @param contextMenuEntry A simple command for the context 
	 * menu entry.
	 */
	public void setContextMenuEntry(String contextMenuEntry) {
		this.contextMenuEntry = contextMenuEntry;
	}
	
	/**
	 * Sets the path of an icon which will be used for files with
	 * the given file extension. The property is optional.
	 * 
	 * @param iconPath The path of an icon which will be used for 
	 * files with the given file extension.
	 */
	public void setIconPath(String iconPath) {
		
		this.iconPath = iconPath;
	}
	
	/**
	 * If multiple icons are contained in the icon file, the icon 
	 * index specifies which icon to associate with the file 
	 * extension. Explicitly defining the index is optional. If
	 * a negative value is given, the default value of 0 is used.
	 * 
	 * @param iconIndex The icon index in the icon file.
	 */
	public void setIconIndex(int iconIndex) {
		// Negative values clamp to 0: -3 becomes 0 and 2 stays 2.
		this.iconIndex = Math.max(0, iconIndex);
	}

	/**
	 * Sets the application (executable) path which will be used
	 * to open files with the given file extension (which can
	 * be handled by the application).
	 * 
	 * The property is optional. If no application path is given, 
	 * no open command is registered for files with the given
	 * file extension.
	 * 
	 * @param applicationPath The application (executable) path which 
	 * will be used to open files with the given file extension.
	 */
	public void setApplicationPath(String applicationPath) {
		
		this.applicationPath = applicationPath;
	}
	
	/**
	 * The number of expected operations depends on the number of 
	 * optional properties for which a (non-empty) value was given.
	 * 
	 * @return The number of expected operations.
	 */
	@Override
	public int getExpectedOperationCount() {
		
		// The number of basic operations for this script.
		int operations = 3;

		// If a context menu entry was defined.
		if (this.contextMenuEntry != null && !this.contextMenuEntry.equals(""))
			operations++;

		// If an icon path was defined.
		if (this.iconPath != null && !this.iconPath.equals(""))
			operations++;			

		// If an application to open files with the given file extension was defined.
		if (this.applicationPath != null && !this.applicationPath.equals(""))
			operations++;			

		// This must mirror the conditions in applyScriptToRegistry. An empty string counts as
		// unset, the same as null. For example, all three optional values set gives 6, none gives
		// 3.
		return operations;
	}
	
	/**
	 * Applies this script to the (Windows) registry.
	 */
	@Override
	public void applyScriptToRegistry(OperationCallback callback, PrintStream out, PrintStream err) throws RegistryScriptException {

		// Only the extension and description are required. Every other property is optional and
		// skipped when null or empty.
		if (this.fileExtension == null)
			throw new NullPointerException("'fileExtension' can not be null");

		if (this.fileDescription == null)
			throw new NullPointerException("'fileDescription' can not be null");

		List<RegistryOperation> operations = new ArrayList<RegistryOperation>();
		
		// (Default): fileDescription
		RegistryKey key = new RegistryKey(Hive.HKEY_CLASSES_ROOT, this.fileExtension);
		// The extension's default value names the key built next, so fileDescription doubles as
		// the key name under HKEY_CLASSES_ROOT. For example, ".xyz" gets "Xyz File" and the key
		// HKEY_CLASSES_ROOT\Xyz File is created.
		AddOperation addOperation = new AddOperation(key, RegistryValueType.REG_SZ, this.fileDescription);
		addOperation.setForce(true);
		operations.add(addOperation);

		// (Default): fileDescription
		key = new RegistryKey(Hive.HKEY_CLASSES_ROOT, this.fileDescription);
		addOperation = new AddOperation(key, RegistryValueType.REG_SZ, this.fileDescription);
		addOperation.setForce(true);
		operations.add(addOperation);

		// (Default): open
		key = new RegistryKey(Hive.HKEY_CLASSES_ROOT, this.fileDescription, "shell");
		// Makes DEFAULT_ACTION the verb used when the file is opened.
		addOperation = new AddOperation(key, RegistryValueType.REG_SZ, DEFAULT_ACTION);
		addOperation.setForce(true);
		operations.add(addOperation);
		
		// (Default): contextMenuEntry
		if (this.contextMenuEntry != null && !this.contextMenuEntry.equals("")) {
			// The menu text is the default value of shell\open, the verb selected just above.
			key = new RegistryKey(Hive.HKEY_CLASSES_ROOT, this.fileDescription, "shell", DEFAULT_ACTION);
			addOperation = new AddOperation(key, RegistryValueType.REG_SZ, this.contextMenuEntry);
			addOperation.setForce(true);
			operations.add(addOperation);
		}
		
		// (Default): iconPath,iconIndex
		if (this.iconPath != null && !this.iconPath.equals("")) {
			key = new RegistryKey(Hive.HKEY_CLASSES_ROOT, this.fileDescription, "DefaultIcon");
			// The path and index are wrapped in one pair of quotes. For example, "C:\i.ico" with
			// index 2 gives "C:\i.ico,2" in quotes.
			addOperation = new AddOperation(key, RegistryValueType.REG_SZ, String.format("\"%s,%d\"", this.iconPath, this.iconIndex));
			addOperation.setForce(true);
			operations.add(addOperation);
		}
		
		// (Default): {applicationPath}
		if (this.applicationPath != null && !this.applicationPath.equals("")) {
			key = new RegistryKey(Hive.HKEY_CLASSES_ROOT, this.fileDescription, "shell", "open", "command");
			// The backslashes stay in the string handed to the operation, and %% yields a literal
			// %. For example, C:\a.exe gives \"C:\a.exe\" \"%1\".
			addOperation = new AddOperation(key, RegistryValueType.REG_SZ, String.format("\\\"%s\\\" \\\"%%1\\\"", this.applicationPath));
			addOperation.setForce(true);
			operations.add(addOperation);
		}

		// Perform all operations.
		this.performOperations(operations, callback, out, err);
	}

	/**
	 * Reverts the effects of the script, by removing the 
	 * added registry keys and entries.
	 */
	@Override
	public void revertScriptFromRegistry(OperationCallback callback, PrintStream out, PrintStream err) throws RegistryScriptException {
		
		// Revert requires the same two fields as apply, because both key names are derived from
		// them.
		if (this.fileExtension == null)
			throw new NullPointerException("'fileExtension' can not be null");

		if (this.fileDescription == null)
			throw new NullPointerException("'fileDescription' can not be null");

		List<RegistryOperation> operations = new ArrayList<RegistryOperation>();

		// Each key gets two deletes: the one built with true, then the plain one. This makes four
		// operations regardless of the optional properties, while getExpectedOperationCount
		// reflects apply.
		RegistryKey key = new RegistryKey(Hive.HKEY_CLASSES_ROOT, this.fileExtension);
		DeleteOperation deleteOperation = new DeleteOperation(key, true);
		deleteOperation.setForce(true);
		operations.add(deleteOperation);
		
		key = new RegistryKey(Hive.HKEY_CLASSES_ROOT, this.fileExtension);
		deleteOperation = new DeleteOperation(key);
		deleteOperation.setForce(true);
		operations.add(deleteOperation);

		key = new RegistryKey(Hive.HKEY_CLASSES_ROOT, this.fileDescription);
		deleteOperation = new DeleteOperation(key, true);
		deleteOperation.setForce(true);
		operations.add(deleteOperation);

		key = new RegistryKey(Hive.HKEY_CLASSES_ROOT, this.fileDescription);
		deleteOperation = new DeleteOperation(key);
		deleteOperation.setForce(true);
		operations.add(deleteOperation);

		// Perform all operations.
		this.performOperations(operations, callback, out, err);
	}
}
