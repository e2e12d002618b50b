/*
 * Runs each command on a client taken from a ClientPool, on the calling thread, and hands back
 * whatever Future the command's execute returns.
 */
package com.valtanix.browser.nntp;

import com.valtanix.nntp.command.Command;
import com.valtanix.nntp.protocol.Client;

import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class BlockingClientCommandProcessor implements ClientCommandProcessor {
    private static final Logger log = Logger.getLogger(BlockingClientCommandProcessor.class);
    private final ClientPool clientPool;
    private boolean shutdown;

    public BlockingClientCommandProcessor(ClientPool clientPool) {
        this.clientPool = clientPool;
    }

    @Override
    public <T> Future<T> executeCommand(Command<T> command) throws InterruptedException {
        if (shutdown) {
            return null;
        }

        Client c = null;
        Future<T> future = null;

        // takeClient blocks until the pool hands out a client; an interrupt while waiting reaches
        // the caller as InterruptedException.
        return command.execute(clientPool.takeClient());
    }

    @Override
    public void shutdown() {
        // Intentially left empty
    }

    @Override
    public void shutdownNow() {
        // Intentially left empty
    }
}
