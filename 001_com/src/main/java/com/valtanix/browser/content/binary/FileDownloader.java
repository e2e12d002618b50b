package com.valtanix.browser.content.binary;

import com.valtanix.browser.nntp.ClientCommandProcessor;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSource;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;
import com.valtanix.common.metrics.Goal;
import com.valtanix.common.metrics.MeasurementCollector;
import com.valtanix.common.metrics.MeasurementSupport;
import com.valtanix.common.metrics.SimpleGoal;
import com.valtanix.common.progress.ProgressTracker;
import com.valtanix.nntp.command.BodyCommand;
import com.valtanix.nntp.command.CommandFactory;
import com.valtanix.nntp.command.CommandFinishedEvent;
import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.model.ArticleBody;
import com.valtanix.nntp.model.ArticleBodyFactory;
import com.valtanix.nntp.model.ArticleSpool;
import com.valtanix.nntp.model.FilesystemArticleSpool;
import com.valtanix.nntp.model.SpooledArticleBodyFactory;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * Downloads a single binary file from the usenet
 */
public class FileDownloader implements Callable<BinaryFile>, EventSource, Goal 
{
	/**
	 * Allowance for protocol overhead on top of the file size, e.g. 1,000,000 bytes gives a goal
	 * of 1,100,000.
	 */
	private static final double PROTOCOL_FACTOR = 1.1;
	private static final Logger log = Logger.getLogger(FileDownloader.class);
	
	// Event support and measurement support for goals
	private final EventSupport eventSupport = new SimpleEventSupport();
	private final MeasurementCollector measurementCollector;
    private final SimpleGoal downloadGoal;
    /** Bytes not yet found in the spool; the goal is kept at this times PROTOCOL_FACTOR. */
    private long unspooledBytes;
	
    //services
    private final ArticleSpool articleSpool;
	private final ArticleBodyFactory articleBodyFactory;
	private final ClientCommandProcessor clientCommandProcessor;
	private CommandFactory commandFactory = new CommandFactory();

	//For downloading
	private final BinaryFile binaryFile;
	/**
	 * Keyed by message id. verifyParts looks parts up by the fetched article's id, so the two must
	 * match.
	 */
	private Map<String, BinaryPart> binaryPartMap = new HashMap<String, BinaryPart>();
	private List<Future<Article>> futureArticles;
	
	//For tracking progress
	private ProgressTracker progressTracker;

	
	/*
	 * CONSTRUCTORS
	 */
	public FileDownloader(BinaryFile binaryFile, ClientCommandProcessor clientCommandProcessor, String articleSpoolLocation)
	{
		this.binaryFile = binaryFile;
		this.clientCommandProcessor = clientCommandProcessor;
        this.articleSpool = new FilesystemArticleSpool(new File(articleSpoolLocation));
        this.articleBodyFactory = new SpooledArticleBodyFactory(articleSpool);
		this.measurementCollector = new MeasurementSupport();
		this.unspooledBytes = binaryFile.getBytes();
		this.downloadGoal = new SimpleGoal(Math.round(unspooledBytes * PROTOCOL_FACTOR), measurementCollector);		
	}
	/*
	 * CONSTRUCTORS --END
	 */	
	
	
	@Override
	public BinaryFile call() throws Exception 
	{
		executeCommands();
				
		//NOW WE WILL BLOCK UNTIL EVERY PART HAS BEEN DOWNLOADED OR READ FROM THE SPOOL, THEN VERIFY EACH PART
		log.debug("Downloading remaining " + downloadGoal.getGoal());
		verifyParts();  

		
		return binaryFile;
	}
	
	/**
	 * Queue all of the commands for execution and store the future for each part download
	 */
	public void executeCommands() throws InterruptedException 
	{
        futureArticles = new LinkedList<Future<Article>>();		
		Collection<BinaryPart> sortedParts = new LinkedList<BinaryPart>(binaryFile.getParts());
		long partNum = 0;		
		
		// The cast holds because sortedParts is a LinkedList. Sorts ascending by part number so
		// equal numbers are adjacent.
		Collections.sort((List<BinaryPart>) sortedParts, new Comparator<BinaryPart>()
		{
			public int compare(BinaryPart o1, BinaryPart o2) 
			{
				return (int) (o1.getPartNum() - o2.getPartNum());
			}  			    
        });		
				
        Future<Article> articleFuture;
		for (BinaryPart importPart : sortedParts) 
		{
			//DO NOT ALLOW DUPLICATE PARTS -- THIS CAN AFFECT THE ARTICLES
			if (importPart.getPartNum() <= partNum) 
			{
				log.info("Duplicate Part: " + importPart.getPartNum());
				continue;
			}
			
			partNum = importPart.getPartNum();				
			
			//REMEMBER THE PART AND GET ITS ARTICLE, FROM THE SPOOL IF ALREADY THERE
			binaryPartMap.put(importPart.getMessageId(), importPart);
			articleFuture = getArticleFuture(importPart);
			futureArticles.add(articleFuture);
			
		} //END ALL PARTS
		
	}
	
	
	/*
	 * VERIFY THE PARTS OF A FILE ARE GOOD
	 */
	public void verifyParts() throws InterruptedException 
	{
		Future<Article> future;
		
		Iterator<Future<Article>> futureArticleIterator = futureArticles.iterator();
		
		while (futureArticleIterator.hasNext()) 
		{
			future = futureArticleIterator.next();
		
			try 
			{
				// Blocks per part. A failed part is logged and left without a body.
				// progressTracker must be set beforehand; if it is null, the body is still
				// attached and the error is logged.
				Article article =  future.get();
				binaryPartMap.get(article.getMessageId()).setArticleBody(article.getBody());
				progressTracker.addProgress(1L);
			} 
			catch (InterruptedException e) 
			{
			    // The interrupt is re-raised so the remaining futures are not waited on.
			    log.warn("File downloader for " + binaryFile.getName() + " has been interrupted");
			    throw e;
			} 
			catch (Exception e) 
			{
				log.error("Execution exception", e);
			}
		}
		
		// Clearing these means verifyParts can run only once after each executeCommands.
		futureArticles = null;  //Now that we've iterated over these we'll allow garbage collection
		binaryPartMap = null;
	}
	
	/**
	 * Retrieve an article future to cache later access
	 * @param part
	 * @return an article future either read from the spool or queued to download from the server
	 * @throws InterruptedException
	 */
	private Future<Article> getArticleFuture(BinaryPart part) throws InterruptedException
	{
		Future<Article> articleFuture = null;
		
		//CHECK SPOOL FOR THE EXISTENCE OF THIS ARTICLE
		final ArticleBody spooledArticleBody = articleSpool.getSpooledArticleBody(part.getMessageId());
		if (spooledArticleBody != null)
		{
			if (log.isDebugEnabled()) { log.debug("Found existing spooled article: " + part.getMessageId()); }
			
			//ADJUST THE GOAL.  THIS PART DOES NOT NEED TO BE DOWNLOADED
			// Reduced by the change in the rounded goal, so rounding never leaves a remainder.
			long goalBefore = Math.round(unspooledBytes * PROTOCOL_FACTOR);
			unspooledBytes -= part.getBytes();
			downloadGoal.reduceGoalBy(goalBefore - Math.round(unspooledBytes * PROTOCOL_FACTOR));
			
			//CREATE AND RETURN A FUTURE BASED ON THE ARTICLE
			final Article article = new Article(part.getMessageId());
			article.setBody(spooledArticleBody);
			// Already complete: get never blocks and cancel always returns false.
			articleFuture = new Future<Article>()  {

				@Override
				public boolean cancel(boolean mayInterruptIfRunning) 
				{
					return false;
				}

				@Override
				public Article get() throws InterruptedException, ExecutionException 
				{
					return article;
				}

				@Override
				public Article get(long time, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException 
				{
					return article;
				}

				@Override
				public boolean isCancelled() 
				{
					return false;
				}

				@Override
				public boolean isDone() 
				{
					return true;
				} };
		}
		else
		{												
			//IF THE PART IS NOT SPOOLED, QUEUE FOR DOWNLOADING THE ARTICLE
			BodyCommand bodyCommand = new BodyCommand(part.getMessageId(), articleSpool);	
			
			//COLLECT MEASUREMENTS FROM THE COMMAND UNTIL IT HAS FINISHED
			measurementCollector.collectMeasurementsFrom(bodyCommand);
			// Stops counting the command toward the goal once it has finished.
			bodyCommand.registerListener(new EventListener()
			{
				@Override
				public void receiveEvent(Event event) 
				{
					if (event instanceof CommandFinishedEvent) 
					{
						measurementCollector.stopCollectingMeasurementsFrom(event.getSource());
					}
				}
			});
			
			//SUBMIT THE COMMAND AND HOLD THE FUTURE
			articleFuture = clientCommandProcessor.executeCommand(bodyCommand);
		}
		
		return articleFuture;		
	}
	
	
	
	/*
	 * ACCESSORS 
	 */
	public BinaryFile getBinaryFile() 
	{
		return binaryFile;
	}
	
	
	/*
	 * SETTERS AND LISTENER/EVENTSOURCE METHODS
	 */
	public void setCommandFactory(CommandFactory commandFactory) 
	{
		this.commandFactory = commandFactory;
	}

	@Override
	public void registerListener(EventListener listener) 
	{
		eventSupport.registerListener(listener, this);
	}

	@Override
	public void unregisterListener(EventListener listener) 
	{
		eventSupport.unregisterListener(listener, this);
	}

	@Override
	public void raiseEvent(Event event) 
	{
		eventSupport.raiseEvent(event);
	}

	public void setProgressTracker(ProgressTracker progressTracker) 
	{
		this.progressTracker = progressTracker;
	}

	@Override
	public long getMillisRemaining() 
	{
		return downloadGoal.getMillisRemaining();
	}

	/*
	 * GOAL METHODS
	 * @returns percentage of the download in total completed
	 */
	@Override
	public double getPercentComplete() 
	{
		// Logged at info on every call.
		log.info(String.format("Having file downloader for %s contribute to the binary content download goal", binaryFile.getName()));
		// Nothing left to download (every part was spooled) counts as complete.
		return downloadGoal.getGoal() <= 0 ? 1.0 : downloadGoal.getPercentComplete();
	}	
}
