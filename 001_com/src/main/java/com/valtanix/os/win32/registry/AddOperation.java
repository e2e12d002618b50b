package com.valtanix.os.win32.registry;

import java.util.List;

/**
 * Implementation of the ADD registry operation.
 * <b>REG ADD KeyName [/v ValueName | /ve] [/t Type] [/s Separator] [/d Data] [/f]</b>
 * <ul>
 * <li><b>KeyName</b> - Full path of the key.</li>
 * <li><b>/v</b> - the value name, under the selected Key, to add.</li>
 * <li><b>/ve</b> - adds an empty value name (Default) for the key.</li>
 * <li><b>/t</b> Type - RegKey data types:
 *    <ul>
 *        <li><b>REG_SZ</b> - fixed length text.</li>
 *        <li><b>REG_MULTI_SZ</b> - multi-length text.</li>
 *        <li><b>REG_EXPAND_SZ</b> - extendable text</li>
 *        <li><b>REG_DWORD</b> - 32-bit quantity; HEX or decimal hex values can be added.</li>
 *        <li><b>REG_BINARY</b> - hexadecimal values.</li>
 *        <li><b>REG_NONE</b> - can have any value.</li>
 *    </ul>
 * </li>
 * <li><b>/s</b> - specifies the character used to separate multiple text strings for REG_MULTI_SZ value data (default str is "\0").</li>
 * <li><b>/d</b> - sets the default value for the key.</li>
 * <li><b>/f</b> - force the addition without prompting.</li>
 * </ul>
 */
public class AddOperation implements RegistryOperation {
	private final RegistryKey registryKey;
	private final String valueName;
	private final RegistryValueType valueType;
	private final Object data;
	/**
	 * separator and force default to null and false, so /s and /f are left out unless set.
	 */
	private String separator;
	private boolean force;
		
	/**
	 * Targets the key's default value, because a null value name produces /ve with no type or
	 * data.
	 */
	public AddOperation(RegistryKey registryKey){
		this(registryKey, (Object)null);
	}

	
	public AddOperation(RegistryKey registryKey, Object data){
		this(registryKey, (RegistryValueType)null, data);
	}
	
	public AddOperation(RegistryKey registryKey, RegistryValueType valueType, Object data){
		this(registryKey, (String) null, valueType, data);
	}
	
	public AddOperation(RegistryKey registryKey, String valueName){
		this(registryKey, valueName, (Object)null);
	}
	
	public AddOperation(RegistryKey registryKey, String valueName, Object data){
		this(registryKey, valueName, (RegistryValueType)null, data);
	}
	

	
	public AddOperation(RegistryKey registryKey, String valueName, RegistryValueType valueType){
		this(registryKey, valueName, valueType, (Object)null);
	}
	
	/**
	 * Any null argument just drops its switch, except valueName, where null selects the default
	 * value through /ve.
	 */
	public AddOperation(RegistryKey registryKey, String valueName, RegistryValueType valueType, Object data){
		this.registryKey 	= registryKey;
		this.valueName 		= valueName;
		this.valueType 	 	= valueType;
		this.data 		 	= data;
	}


    /**
     * Get the current separator used when parsing <em>multi-valued</em> {@link Object}s.
     * @return String
     */
    public String getSeparator() {
        return separator;
    }

    /**
     * Set the current separator to be used when parsing <em>multi-valued</em> {@link Object}s.
     * @param separator
     */
    public void setSeparator(String separator) {
    	this.separator = separator;
    }

    /**
     * Return <code>true</code> if an existing Registry Key is overwritten without prompting, <code>false</code> otherwise.
     * @return true/false
     */
    public boolean isForce() {
        return force;
    }

    /**
     * Set to <code>true</code> if an existing Registry Key should be overwritten without prompting, <code>false</code> otherwise.
     * @param force
     */
    public void setForce(boolean force) {
        this.force = force;
    }

	@Override
	public void toProcessBuilderCommand(List<String> cmdList){
		// Arguments follow the executable in this fixed order: ADD, key, /v or /ve, /t, /s, /d,
		// /f.
		cmdList.add("ADD");
		cmdList.add(registryKey.toString());
		// A null value name targets the key's default value, while an empty string is still passed
		// after /v.
		if(valueName == null){
			cmdList.add("/ve");
		}else{
			cmdList.add("/v");
			cmdList.add(valueName);
		}
		if(valueType != null && !valueType.equals("")){
			cmdList.add("/t");
			cmdList.add(valueType.toString());
		}
		if(separator != null){
			cmdList.add("/s");
			cmdList.add(separator);
		}
		if(data != null){
			cmdList.add("/d");
			// Data is sent as its toString(), so DWORD or binary data must already render in the
			// expected textual form.
			cmdList.add(data.toString());
		}
		// Without /f, reg.exe prompts before overwriting an existing value.
		if(force){
			cmdList.add("/f");
		}
	}

}
