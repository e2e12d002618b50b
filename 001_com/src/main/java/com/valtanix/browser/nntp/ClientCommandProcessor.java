/*
 * Contract for running commands and getting each result as a Future, plus two ways to stop.
 */
package com.valtanix.browser.nntp;

import com.valtanix.nntp.command.Command;

import java.util.concurrent.Future;

public interface ClientCommandProcessor {
    public abstract <T> Future<T> executeCommand(Command<T> command) throws InterruptedException;

    public abstract void shutdown();

    public abstract void shutdownNow();
}
