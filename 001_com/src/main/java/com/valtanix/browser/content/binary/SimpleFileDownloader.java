/*
 * Fetches every part of a binary file and attaches an article body to each, as a Callable that
 * returns the same file when done. call() sorts the parts, takes bodies already in the article
 * spool directly, submits a BODY command for each of the others through the command processor,
 * then blocks on the resulting futures in waitForMissingArticles. A socket failure on any future
 * sets a flag that allows another pass over all parts; other failures propagate out of call().
 * Progress events and the final success event reach listeners through the shared event support.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.browser.nntp.ClientCommandProcessor;
import com.valtanix.browser.task.Status;
import com.valtanix.browser.task.TaskEndedEvent;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSource;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;
import com.valtanix.common.progress.ProgressTracker;
import com.valtanix.common.progress.SimpleProgressTracker;
import com.valtanix.nntp.command.BodyCommand;
import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.model.ArticleBody;
import com.valtanix.nntp.model.ArticleSpool;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Downloads a binary file using the client command processor.
 */
public class SimpleFileDownloader implements Callable<BinaryFile>, EventSource {

	private static final Logger log = Logger.getLogger(SimpleFileDownloader.class);
    
	private final BinaryFile binaryFile;
	private final ArticleSpool articleSpool;
	private final ClientCommandProcessor clientCommandProcessor;
	private final ProgressTracker progressTracker;
    private final EventSupport eventSupport;
    /**
     * Counts articles for this file's progress events, with this downloader as its source; its
     * goal starts at zero and is set in call() to the number of parts.
     */
    private final SimpleProgressTracker articleProgressTracker;
    /**
     * Set by waitForMissingArticles when a part failed with a socket error; call() reads it to
     * decide whether to run another pass.
     */
    private boolean retryNeeded = false;
    /**
     * Counts the first pass too, so a part can be requested at most twice per call.
     */
    private final int MAX_TRIES = 2;

	/**
	 * Creates a new SimpleFileDownloader.
	 * @param binaryFile
	 * @param articleSpool
	 * @param clientCommandProcessor
	 * @param progressTracker 
	 */	public SimpleFileDownloader(final BinaryFile binaryFile, final ArticleSpool articleSpool, final ClientCommandProcessor clientCommandProcessor, final ProgressTracker progressTracker) {		this.binaryFile = binaryFile;		this.articleSpool = articleSpool;		this.clientCommandProcessor = clientCommandProcessor;		this.progressTracker = progressTracker;		this.eventSupport = new SimpleEventSupport();		this.articleProgressTracker = new SimpleProgressTracker(this, 0L);	}

	/**
	 * @see java.util.concurrent.Callable#call()
	 */
	public BinaryFile call() throws ExecutionException, InterruptedException {
		// must sort the parts by number
		final SortedSet<BinaryPart> sortedParts = new TreeSet<BinaryPart>(binaryFile.getParts());
		// each BODY command may have to be retried multiple times
		Map<BinaryPart, Future<Article>> futuresMap = null;
		// The goal is the size of the TreeSet, so parts that compare as equal count once.
		articleProgressTracker.setGoal(sortedParts.size());
		try {
			for (int tryCount = 0; tryCount < MAX_TRIES; ++tryCount) {
				// The first pass always runs; a later pass runs only if a wait saw a socket
				// failure.
				if (tryCount > 0 && retryNeeded == false) {
					break;
				}
				// Checked once per pass, before anything is submitted; an interrupt while blocked
				// on a future surfaces from future.get() instead.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				log.info(String.format("Downloading %s%s", binaryFile.getName(), tryCount > 0 ? " retry " + tryCount
					: ""));
				// The spool is checked again on every pass, so on a retry a part whose body is
				// spooled by then gets attached without a new command.
				for (final BinaryPart binaryPart : sortedParts) {
					// first check if the body is already spooled
					final ArticleBody articleBody = articleSpool.getSpooledArticleBody(binaryPart.getMessageId());
					if (articleBody == null) {
						if (futuresMap == null) {
							futuresMap = new HashMap<BinaryPart, Future<Article>>();
						}
						// not in spool so submit a BODY command
						final BodyCommand command = new BodyCommand(binaryPart.getMessageId(), articleSpool, progressTracker);
						// put the future in the map using the binary part as the key
						futuresMap.put(binaryPart, clientCommandProcessor.executeCommand(command));
                        // Progress advances when a command is submitted as well as when its body
                        // arrives.
                        articleProgressTracker.increment();
                        raiseEvent(new BinaryFileDownloadProgressEvent(this, binaryFile, articleProgressTracker.getProgressPercentage(), articleProgressTracker.getEstimatedTimeRemaining()));
					}
                    else {
						// the body was already ready
						binaryPart.setArticleBody(articleBody);
					}
				}
				// Null means every part came from the spool on this pass, so there is nothing to
				// wait for.
				if (futuresMap != null) {
                    waitForMissingArticles(futuresMap);
				}
				 // Cleared so the next pass builds a fresh map holding only the commands it
				 // submits itself.
				 futuresMap = null;
			}
		} catch (InterruptedException ie) {
			// Only interruption is logged here; a non-socket ExecutionException leaves call()
			// without this message.
			log.info(String.format("Downloading of %s interrupted", binaryFile.getName()));
			throw ie;
		}
        // Reached once the passes end without an exception; listeners get SUCCESS and the caller
        // gets the same file object with bodies attached.
        raiseEvent(new TaskEndedEvent(this, Status.SUCCESS));
		return binaryFile;
	}
	
	private void waitForMissingArticles(final Map<BinaryPart, Future<Article>> futuresMap) throws InterruptedException, ExecutionException {
		// Futures are visited in HashMap order, not part order, and each get() blocks until its
		// command finishes.
		for (BinaryPart binaryPart : futuresMap.keySet()) {
			final Future<Article> future = futuresMap.get(binaryPart);
			try {
				// the get() method may throw an ExecutionException, which contains the cause
				// of the exception
				binaryPart.setArticleBody(future.get());
                articleProgressTracker.increment();
                raiseEvent(new BinaryFileDownloadProgressEvent(this, binaryFile, articleProgressTracker.getProgressPercentage(), articleProgressTracker.getEstimatedTimeRemaining()));
			} catch (ExecutionException e) {
				// Only a SocketException cause counts as transient: the part is left without a
				// body, the loop goes on to the remaining futures, and the flag asks call() for
				// another pass.
				if (e.getCause() instanceof SocketException) {
					// need to attempt a retry
					log.info("Failure downloading " + binaryPart.getMessageId() + ", may retry.");
					retryNeeded = true;
				} else {
					// Any other cause skips the remaining waits and leaves call() with this
					// exception.
					throw e;
				}
			}
		}
	}

    /* (non-Javadoc)
     * @see com.valtanix.common.event.EventSource#raiseEvent(com.valtanix.common.event.Event)
     */
    public void raiseEvent(Event event) {
        // Progress and task-end events both pass through here to the listeners held by
        // eventSupport.
        this.eventSupport.raiseEvent(event);
    }

    /* (non-Javadoc)
     * @see com.valtanix.common.event.EventSource#registerListener(com.valtanix.common.event.EventListener)
     */
    public void registerListener(EventListener eventListener) {
        this.eventSupport.registerListener(eventListener, this);
    }

    /* (non-Javadoc)
     * @see com.valtanix.common.event.EventSource#unregisterListener(com.valtanix.common.event.EventListener)
     */
    public void unregisterListener(EventListener eventListener) {
        this.eventSupport.unregisterListener(eventListener, this);
    }

    /**
     * Gets the binaryFile.
     * 
     * @return Returns the binaryFile.
     */
    public BinaryFile getFile() {
        return binaryFile;
    }
}
