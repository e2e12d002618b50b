/*
 * Downloads an article body by message id with the NNTP BODY command, spooling the lines into a
 * body created by the given ArticleSpool. The response handler builds a new Article at start and
 * appends each received line. At finish it closes the body, passes the article to a processor and
 * increments the optional progress tracker, then runs the parent finish. Because start assigns the
 * article field directly, the future yields that article whichever processor is used.
 */
package com.valtanix.nntp.command;

import com.valtanix.common.progress.ProgressTracker;
import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.model.ArticleBody;
import com.valtanix.nntp.model.ArticleSpool;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;

import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class BodyCommand extends BaseCommand<Article> {
	private static final Logger log = Logger.getLogger(BodyCommand.class);
		
	private final String messageId;
	private Article article;
	private ArticleProcessor articleProcessor;
	private final ArticleSpool articleSpool;
	private final ProgressTracker progressTracker;
	
	/**
	 * Passes null for both the processor and the progress tracker.
	 */
	public BodyCommand(String messageId, ArticleSpool spool) {
		this(messageId, spool, null, null);
	}
	
	public BodyCommand(String messageId, ArticleSpool spool, ProgressTracker tracker) {
		this(messageId, spool, null, tracker);
	}
	
	public BodyCommand(String messageId, ArticleSpool articleSpool, ArticleProcessor articleProcessor, ProgressTracker progressTracker) {
		this.messageId = messageId;
		this.articleSpool = articleSpool;
		this.articleProcessor = articleProcessor;
		this.progressTracker = progressTracker;
	}
	
	@Override
	public Future<Article> execute(Client client) {
		NNTPCommand command = new NNTPCommand(CommandCode.BODY, messageId);
		if (log.isDebugEnabled()) {
			log.debug(String.format("Executing %s", command));
		}
		client.executeCommand(new InstrumentedResponseHandler(client, this) {
			@Override
			public void handleProtocolLine(String line) {
				article.getBody().appendLine(line);
			}
			

			@Override
			public void start() {
				// The default is picked at start, so a processor given to the constructor or set
				// through setArticleCallback beforehand takes precedence.
				if (null == articleProcessor) {
					articleProcessor = new DefaultArticleProcessor();
				}
				super.start();
				article = new Article(messageId);
				// Each download gets a fresh spooled body, which is closed in finish or in
				// setError.
				ArticleBody body = articleSpool.createSpooledArticleBody(messageId);
				article.setBody(body);
			}
			
			@Override
			public void finish() {
				// The body is closed before the processor sees it, and all of this runs before the
				// parent finish.
				article.getBody().close();
				articleProcessor.processArticle(article);
				
				// The tracker is optional; the two-argument constructor passes null for it.
				if (progressTracker != null) {
					progressTracker.increment();
				}
				super.finish();
			}
						
			@Override
			public void handleResponse(Response response) {
				super.handleResponse(response);
				// A failed reply is only logged here; no exception is stored on the command.
				if (!response.isSuccess()) {
					log.error("Failed to download " + messageId + ": " + response.getMessage());
				}
			}
			
			@Override
			public void setError(Exception e) {
				// An error can arrive before start has created the article or its body, so both
				// are checked for null before closing.
				if (null != article) {
					ArticleBody body = article.getBody();
					if (null != body) {
						body.close();
					}
				}
				super.setError(e);
			}
		}, command);
		return future;
	}

	@Override
	protected Article getResult() {
		return article;
	}
	
	public ArticleProcessor getArticleCallback() {
		return articleProcessor;
	}

	public void setArticleCallback(ArticleProcessor articleProcessor) {
		this.articleProcessor = articleProcessor;
	}
	
	private final class DefaultArticleProcessor implements ArticleProcessor {

		@Override
		public void processArticle(Article article) {
			BodyCommand.this.article = article;
		}
		
	}


}
