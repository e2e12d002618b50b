package com.valtanix.izpack;

public final class Constants {
	private Constants() {
		
	}

	/**
	 * The value is "com.valtanix.izpack.ConstantsREGISTRY_SCRIPTS", with no separator.
	 */
	public static final String REGISTRY_SCRIPTS = Constants.class.getName() + "REGISTRY_SCRIPTS";
}
