package com.valtanix.os.win32.registry;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Java Bean encapsulating a RegistryKey.
 * <p>
 * <b>-hive</b> - <code>HKEY_LOCAL_MACHINE</code>,
 * <code>HKEY_USERS</code>, <code>HKEY_CURRENT_CONFIG</code>, etc...<br>
 * <b>-key</b> - "key/to/win/registry"<br>
 * <b>-machine</b> - &lt;name of remote machine&gt;<br>
 * </p>
 */
public class RegistryKey {
	public static final String PATH_ELEMENT_SEPARATOR 	= "\\";
	public static final String DOUBLE_QUOTE 			= "\"";	
	
	private final String machine;
	private final Hive hive;
	private final String[] keyPath;
	
	/**
	 * Constructor creating a fully-qualifed RegistryKey.
	 * @param machine the machine name
	 * @param hive the registry hive
	 * @param keyPath the elements of the key path
	 */
	public RegistryKey(String machine, Hive hive, String... keyPath){
		this.machine = machine;
		this.hive = hive;
		this.keyPath = keyPath;
	}
	
	/**
	 * Constructor creating a fully-qualified with no machine name RegistryKey.
	 * @param hive the registry hive
	 * @param keyPath the elements of the key path
	 */
	public RegistryKey(Hive hive, String... keyPath){
		this(null, hive, keyPath);
	}
	

	/**
	 * Override to return a double-quoted String containing RegistryKey in this form:
	 * <p>
	 * <code>
	 * \\[machine]\[hive]\key
	 * <P>or if no machine is specified<P>
	 * [hive]\key
	 * </code>
	 * </p>
	 */
	public String toString(){
		// The result includes the surrounding double quotes. With no machine and keyPath
		// {"Software", "App"}, it gives "<hive>\Software\App", where <hive> is the hive's
		// toString.
		StringBuilder buffer = new StringBuilder(DOUBLE_QUOTE);
		// An empty machine name counts as none, so no \\machine\ prefix is written.
		if(this.machine != null && !this.machine.equals("")){
			buffer.append(PATH_ELEMENT_SEPARATOR);
			buffer.append(PATH_ELEMENT_SEPARATOR);
			buffer.append(this.machine);
			buffer.append(PATH_ELEMENT_SEPARATOR);
		}
		buffer.append(hive);
		// Written even when keyPath is empty, which leaves a trailing backslash after the hive.
		buffer.append(PATH_ELEMENT_SEPARATOR);
		Iterator<String> iter = Arrays.asList(this.keyPath).iterator();
		while(iter.hasNext()){
			String pathElement = iter.next();
			buffer.append(pathElement);
			if(iter.hasNext()){
				buffer.append(PATH_ELEMENT_SEPARATOR);
			}
		}
		buffer.append(DOUBLE_QUOTE);
		return buffer.toString();
	}

	
}
