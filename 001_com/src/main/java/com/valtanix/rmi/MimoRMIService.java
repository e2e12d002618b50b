/*
 * Remote interface, bound under its own class name, for submitting an NZB path to download or
 * requesting shutdown.
 */
package com.valtanix.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MimoRMIService extends Remote {
  
  static final String REMOTE_REFERENCE_NAME = MimoRMIService.class.getName();
  
  public void submitNzbFileForDownload(String path) throws RemoteException;
  public void shutdown() throws RemoteException;
}
