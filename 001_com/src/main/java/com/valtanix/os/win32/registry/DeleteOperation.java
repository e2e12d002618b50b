package com.valtanix.os.win32.registry;

import java.util.List;

/**
 * Implementation of the Delete registry operation.
 * <p>
 * <b>REG DELETE KeyName [/vValueName | /ve | /va] [/f]</b>
 * <ul>
 * <li><b>KeyName</b> - Full path of then key to be deleted.</li>
 * <li>(/v) <b>ValueName</b> - The value name, under the selected key, to be deleted.</li>
 * <li><b>/ve</b> - the parameter to delete the Default empty value name linked to the key.</li>
 * <li><b>/va</b> - deletes all sub-keys and values under the specified key.</li>
 * <li><b>/f</b> - used to delete without asking for confirmation, useful for batch files.</li>
 * </ul>
 * <p>
 * Notes:<br> 
 * <ul>
 * <li>Either <b>recursive</b> or <b>valueName</b> can be set, but <b>not both</b>.</li>
 * <li>No confirmation is required when deleting a specific value name (e.g. using the /v parameter).</li>
 * </ul>
 */
public class DeleteOperation implements RegistryOperation {

	private RegistryKey registryKey;
	private String valueName;
	private boolean recursive;
	private boolean force;
	
	/**
	 * Construct a {@link DeleteOperation}.
	 * @param registryKey the {@link RegistryKey} to delete
	 */
	public DeleteOperation(RegistryKey registryKey){
		this(registryKey, (String) null);
	}
	
	
	/**
	 * Leaves valueName null, so this deletes the key itself, or everything under it via /va when
	 * recursive is true. force stays false.
	 */
	public DeleteOperation(RegistryKey registryKey, boolean recursive){
		setRegistryKey(registryKey);
		setRecursive(recursive);	
	}
	
	
	/**
	 * A null value name with recursive false deletes the key itself.
	 */
	public DeleteOperation(RegistryKey registryKey, String valueName){
		setRegistryKey(registryKey);
		setValueName(valueName);
		setRecursive(false);
		setForce(false);
	}
	
	/**
	 * Set the force value.  Setting this value to <code>true</code> deletes without prompting for confirmation.
	 * @param force the force to set.
	 */
	public void setForce(boolean force) {
		this.force = force;
	}
	
	
	/**
	 * Set the recursive value.  Setting this value to <code>true</code> deletes all values under the key.
	 * @param recursive the recusive to set.
	 */
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
	
	
	/**
	 * Set the registry key to delete from within Windows registry.
	 * @param registryKey The registryKey to set.
	 */
	public void setRegistryKey(RegistryKey registryKey) {
		this.registryKey = registryKey;
	}
	
	
	/**
	 * Set the value name associated with this non-default RegistryKey.
	 * @param valueName The valueName to set.
	 */
	public void setValueName(String valueName) {
		this.valueName = valueName;
	}

	@Override
	public void toProcessBuilderCommand(List<String> cmdList) {
		// The order is DELETE, key, then /v or /va, then /f.
		cmdList.add("DELETE");
		cmdList.add(registryKey.toString());
		// An empty value name counts as absent. Combining a value name with recursive throws
		// IllegalStateException when the command is built, not when the setters run.
		if(valueName != null && !valueName.equals("")){
			if(recursive){
				throw new IllegalStateException("Either 'recursive' or 'valueName' can be set, but not both");			
			}
			cmdList.add("/v");
			cmdList.add(valueName);
		}else if (recursive){
			if(valueName != null && !valueName.equals("")){
				throw new IllegalStateException("Either 'recursive' or 'valueName' can be set, but not both");
			}
			cmdList.add("/va");
		}
		// Without force, reg.exe asks for confirmation before deleting.
		if(force){
			cmdList.add("/f");
		}
	}
}
