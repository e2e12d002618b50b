package com.valtanix.os.win32.registry;

/**
 * The root keys of the Windows registry. The constant's name is the root
 * name reg.exe takes at the start of a key.
 */
public enum Hive {
	HKEY_CLASSES_ROOT,
	HKEY_LOCAL_MACHINE,
	HKEY_USERS,
	HKEY_CURRENT_CONFIG,
	HKEY_CURRENT_USER;
}
