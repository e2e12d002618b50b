/*
 * Fetches one article by message id with the NNTP ARTICLE command, appending each received line to
 * the body of the Article given to the constructor. On a successful reply the article goes to a
 * processor: either one set through setArticleCallback, or a default that stores it as the
 * command's result. The future returned by execute yields that article.
 */
package com.valtanix.nntp.command;

import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;

import java.util.concurrent.Future;

public class ArticleCommand extends BaseCommand<Article> {

	private Article article;
	private ArticleProcessor articleCallback;
	
	public ArticleCommand(Article article) {
		this.article = article;
	}
	
	@Override
	public Future<Article> execute(Client client) {
		NNTPCommand command = new NNTPCommand(CommandCode.ARTICLE, article.getMessageId());
		client.executeCommand(new InstrumentedResponseHandler(client, this) {

			@Override
			public void handleProtocolLine(String line) {
				// The article must already carry a body before lines arrive; CommandFactory
				// attaches one.
				article.getBody().appendLine(line);
			}
			
			@Override
			public void start() {
				// The default is chosen at start rather than in the constructor, so a processor
				// set any time before the exchange starts is used instead.
				if (null == articleCallback) {
					articleCallback = new DefaultArticleCallback();
				}
				super.start();
			}

			@Override
			public void handleResponse(Response response) {
				super.handleResponse(response);
				if (response.isSuccess()) {
					articleCallback.processArticle(article);
				}
			}
		}, command);
		return future;
	}

	@Override
	protected Article getResult() {
		return article;
	}

	public ArticleProcessor getArticleCallback() {
		return articleCallback;
	}

	public void setArticleCallback(ArticleProcessor articleCallback) {
		this.articleCallback = articleCallback;
	}
	
	private final class DefaultArticleCallback implements ArticleProcessor {
		@Override
		public void processArticle(Article article) {
			ArticleCommand.this.article = article;
		}
		
	}

}
