/*
 * A remote service through which another process on the same machine can hand a download URL to
 * this running browser or ask it to shut down. Static helpers start an RMI registry, bind one
 * exported instance under a registry name, and unbind it. Each remote method first checks that the
 * caller's host is a loopback address or belongs to one of this machine's interfaces. When a
 * binding already exists, bindAsServer throws InstanceExistsException holding the other instance's
 * stub, so the caller can talk to that instance.
 */
package com.valtanix.browser.desktop;

import com.valtanix.rmi.MimoRMIService;

import java.net.BindException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

public class MimoRMIServiceImpl implements MimoRMIService {

    private static final Logger log = Logger.getLogger(MimoRMIServiceImpl.class);

    @Override
    public void submitNzbFileForDownload(String nzbFileUrl) throws RemoteException {
        // Rejects a call from another machine before anything in the browser is touched.
        requireLocalCaller();
        Browser.getInstance().downloadBinaryContent(nzbFileUrl);
    }

    @Override
    public void shutdown() throws RemoteException {
        requireLocalCaller();
        Browser.getInstance().shutdown();

    }

    /**
     * Throws RemoteException for a caller whose host is not local. A host that can't be resolved,
     * or whose interface lookup fails, counts as not local.
     */
    private static void requireLocalCaller() throws RemoteException {
        String host;
        try {
            host = RemoteServer.getClientHost();
        } catch (ServerNotActiveException e) {
            // getClientHost throws when the current thread is not serving a remote call, so direct
            // in-process calls pass without a check.
            return;
        }
        // The stub may carry this machine's network address, so a local caller can come in on any
        // of this machine's interfaces, not only loopback.
        boolean local;
        try {
            InetAddress address = InetAddress.getByName(host);
            local = address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
        } catch (IOException e) {
            local = false;
        }
        if (!local) {
            throw new RemoteException("Calls are accepted from this machine only");
        }
    }

    public static void startRMIRegistryIfNecessary(int rmiRegistryPort) throws RemoteException {
        int rmiPort = rmiRegistryPort;
        if (rmiPort == 0) {
            // Zero selects 1099, the standard RMI registry port. The same mapping is repeated in
            // bindAsServer and unbindServer.
            rmiPort = 1099;
        }

        try {
            log.info("About to look for the RMI Registry at port " + rmiPort);
            LocateRegistry.createRegistry(rmiPort);

        } catch (RemoteException e) {
            log.error("Failed to start the rmi registry on rmiPort=" + rmiPort, e);
            // A BindException cause means the port is already taken. That case is treated as a
            // registry already running there and is swallowed after logging; any other failure is
            // rethrown.
            if (!(e.getCause() instanceof BindException)) {
                throw e;
            }
        }
    }

    public static void bindAsServer(int rmiRegistryPort) throws RemoteException, InstanceExistsException {

        MimoRMIServiceImpl exported = new MimoRMIServiceImpl();
        // Port 0 lets RMI pick any free port for the exported object. This port is separate from
        // the registry port.
        MimoRMIService server = (MimoRMIService) UnicastRemoteObject.exportObject(exported, 0);
        int rmiPort = rmiRegistryPort;
        if (rmiPort == 0) {
            rmiPort = 1099;
        }

        log.info("About to look for the RMI Registry at port " + rmiPort);
        Registry registry = LocateRegistry.getRegistry(rmiPort);
        // The class lock keeps bind, the fallback lookup and the retry from interleaving across
        // threads of this JVM. The recursive retry in the NotBound branch re-enters the same lock,
        // and it passes the already-resolved port.
        synchronized (MimoRMIServiceImpl.class) {
            try {
                log.info("About to bind to the rmi service");
                registry.bind(MimoRMIService.class.getName(), server);
            } catch (AlreadyBoundException ex) {
                log.warn("Found an already-registered instance of mimo on this machine at port " + rmiPort);
                // Unexported through the object itself; the stub is not what the RMI runtime holds.
                UnicastRemoteObject.unexportObject(exported, true);
                try {
                    // Finding another bound instance is reported as an exception that carries its
                    // stub, not as a return value.
                    MimoRMIService rmiService = (MimoRMIService) registry.lookup(MimoRMIService.REMOTE_REFERENCE_NAME);
                    throw new InstanceExistsException(rmiService);
                } catch (NotBoundException notBound) {
                    // A failed lookup leads to a full retry, which exports a fresh server
                    // object.
                    bindAsServer(rmiPort);
                }
            }
        }
    }

    public static void unbindServer(int rmiRegistryPort) {
        try {
            int rmiPort = rmiRegistryPort;
            if (rmiPort == 0) {
                rmiPort = 1099;
            }
            // Asks for the registry on localhost at the resolved port, which is the same local
            // registry that bindAsServer reaches with its default host.
            Registry registry = LocateRegistry.getRegistry("localhost", rmiPort);
            registry.unbind(MimoRMIService.REMOTE_REFERENCE_NAME);
        } catch (RemoteException | NotBoundException ex) {
            // Ignore - okay if we aren't bound as we're just trying to clean up
        }
    }

}
