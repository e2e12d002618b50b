/*
 * Reports that another running instance is already bound and carries a reference to its RMI
 * service; callers catching AlreadyBoundException also catch it.
 */
package com.valtanix.browser.desktop;

import com.valtanix.rmi.MimoRMIService;

import java.rmi.AlreadyBoundException;

public class InstanceExistsException extends AlreadyBoundException {

	private final MimoRMIService existentInstance;
	
	public InstanceExistsException(final MimoRMIService existentInstance) {
		this.existentInstance = existentInstance;
	}
	
	public MimoRMIService getExistingInstance() {
		return this.existentInstance;
	}
}
