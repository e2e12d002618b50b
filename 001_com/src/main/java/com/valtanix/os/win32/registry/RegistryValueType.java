/*
 * Registry data types. toString returns the constant name, which operations pass after /t.
 */
package com.valtanix.os.win32.registry;

public enum RegistryValueType {
	REG_SZ, 
	REG_MULTI_SZ, 
	REG_EXPAND_SZ,
	REG_DWORD,
	REG_BINARY,
	REG_NONE;
	
	@Override
	public String toString() {
		return name();
	}
}
