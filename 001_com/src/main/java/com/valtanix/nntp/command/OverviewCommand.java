package com.valtanix.nntp.command;

import com.valtanix.common.OverviewRange;
import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.model.NewsgroupInfo;
import com.valtanix.nntp.model.OverviewFormat;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;

import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Represents an asynchronous XOVER command
 */
public class OverviewCommand extends BaseCommand<Void> {
	private static final Logger log = Logger.getLogger(OverviewCommand.class);

	/**
	 * The name of the group whose messages are being retrieved
	 */
	private final String groupName;

	/**
	 * The inclusive lower bound of message numbers being retrieved
	 */
	private final long lowerBound;

	/**
	 * The inclusive upper bound of message numbers being retrieved
	 */
	private final long upperBound;

	/**
	 * List of article numbers that were successfully retrieved
	 */
	private LinkedList<Long> processedArticleNumbers;

	/**
	 * Reference to the delegate {@link ArticleProcessor} which recieves each {@link Article} as it parsed out
	 */
	private final ArticleProcessor articleProcessor;

	/**
	 * Creates a new instance of this Command
	 * @param groupName the name of the group whose messages are to retrieved
	 * @param range range of messages to be retrieved
	 */
	public OverviewCommand(final String groupName, final OverviewRange range, final ArticleProcessor articleProcessor) {
		// range must be non-null. Its bounds are read once here.
		this(groupName, range.getLowBound(), range.getHighBound(), articleProcessor);
	}

	/**
	 * Creates a new instance of this Command
	 * @param groupName the name of the group whose messages are to retrieved
	 * @param lowerBound the inclusive lower bound of message numbers being retrieved
	 * @param upperBound inclusive upper bound of message numbers being retrieved
	 */
	public OverviewCommand(final String groupName, final long lowerBound, final long upperBound,
			final ArticleProcessor articleProcessor) {
		if (articleProcessor == null) {
			throw new NullPointerException("Supplied article processor can not be null");
		}

		if (log.isDebugEnabled()) {
			log.debug("XOVER: " + groupName + " " + lowerBound + " " + upperBound);
		}
		this.groupName = groupName;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.articleProcessor = articleProcessor;

		processedArticleNumbers = new LinkedList<Long>();
	}

	/**
	 * Executes the Message overview retrieval command implementation
	 */
	@Override
	public Future<Void> execute(final Client client) {
		//reposition to the target
		log.debug("Group Info prior to re-call:" + client.getCurrentNewsgroupInfo());

		// GROUP is always issued first, even if the group is already selected. get() blocks until
		// its reply. On failure XOVER is not sent and the returned future fails.
		GroupCommand groupCommand = new GroupCommand(groupName);
		try {
			NewsgroupInfo info = groupCommand.execute(client).get();
			log.debug(info);
			if (info == null) {
				setException(new IllegalStateException("Group not selected: " + groupName));
				return future;
			}
		} catch (InterruptedException e) {
			log.error("", e);
			Thread.currentThread().interrupt();
			setException(e);
			return future;
		} catch (ExecutionException e) {
			log.error("", e);
			setException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
			return future;
		}

		// The range is sent as "low-high", so bounds 100 and 250 become "100-250".
		NNTPCommand command = new NNTPCommand(CommandCode.XOVER, lowerBound + "-" + upperBound);
		client.executeCommand(new InstrumentedResponseHandler(client, this) {
			@Override
			public void start() {
				super.start();
			}

			@Override
			public void handleProtocolLine(final String line) {
				// client.getOverviewFormat() must be non-null here. It is read anew for every
				// line.
				OverviewFormat format = client.getOverviewFormat();
				Article article = new Article();
				// The parsed article number must be numeric. Otherwise Long.parseLong throws
				// NumberFormatException and the line is not processed.
				format.parseOverviewLine(line, article);

				//set the group name
				article.setGroupName(groupName);

				//only process the article we have zee bounds for!
				Long articleNumber = Long.parseLong(article.getArticleNumber());
				// Lines outside the inclusive bounds are logged and dropped, never passed to the
				// processor.
				if ((articleNumber <= upperBound) && (articleNumber >= lowerBound)) {
					log.debug("Processing article " + article);
					articleProcessor.processArticle(article);
					// Only accepted articles are recorded, in arrival order.
					processedArticleNumbers.add(new Long(articleNumber));
				} else {
					log.error(String.format("Article retrieved had an article number of %d, which is outside the requested range of %d to %d",
							articleNumber, lowerBound, upperBound));
				}
			}

			@Override
			public void handleResponse(final Response response) {
				// Overriding this means the command status is not set from the response. It is
				// only logged.
				log.debug("OverviewCommand, response: " + response.getMessage());
			}
		}, command);
		return future;
	}

	@Override
	protected Void getResult() {
		// Results go to the ArticleProcessor, so the future carries no value.
		return null;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @return the lowerBound
	 */
	public long getLowerBound() {
		return lowerBound;
	}

	/**
	 * @return the upperBound
	 */
	public long getUpperBound() {
		return upperBound;
	}

	/**
	 * @return the numbers of the articles that were processed
	 */
	public LinkedList<Long> getProcessedArticleNumbers() {
		// Returns the live list that the handler appends to.
		return processedArticleNumbers;
	}

}
