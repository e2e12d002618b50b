/*
 * Sends POST and supplies the article's posting string as the data for the exchange. It uses a
 * plain BaseNNTPResponseHandler rather than InstrumentedResponseHandler. The handler reports the
 * outcome by writing this class's own status field, and on finish it finishes the command and
 * releases the client. The future yields null, so success or failure is read from getStatus.
 */
package com.valtanix.nntp.command;

import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.protocol.BaseNNTPResponseHandler;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;

import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Command implementation for the NNTP POST command
 */
public class PostMessageCommand extends BaseCommand<Void> {
	private static final Logger log = Logger.getLogger(PostMessageCommand.class);

	/**
	 * Article to be posted
	 */
	private final Article article;

	/**
	 * Kept apart from BaseCommand's status; the overridden getStatus returns this field, which
	 * only the handler's response and error callbacks change.
	 */
	private CommandStatus status = CommandStatus.NEW;

	/**
	 * Creates a new instance of this command
	 * @param article to be posted
	 */
	public PostMessageCommand(final Article article) {
		this.article = article;
	}

	@Override
	public CommandStatus getStatus() {
		return status;
	}


	@Override
	public Future<Void> execute(final Client client) {
		NNTPCommand command = new NNTPCommand(CommandCode.POST);
		client.executeCommand(new BaseNNTPResponseHandler() {
			@Override
			public String getData() {
				return article.toPostingString();
			}

			@Override
			public void start() {
				// Start and finish call the command directly, so no measurement listener is
				// registered on the client.
				PostMessageCommand.this.start();
			}

			@Override
			public void finish() {
				PostMessageCommand.this.finish();
				client.release();
			}

			@Override
			public void handleResponse(final Response response) {
				log.debug("PostMessageCommand, response: " + response.getMessage());
				// Success comes from the response code's flag, set as SUCCESS or FAILURE.
				if (response.getResponseCode().isSuccess()) {
					status = CommandStatus.SUCCESS;
				} else {
					status = CommandStatus.FAILURE;
				}
			}

			@Override
			public void setError(final Exception e) {
				// Status is set to ERROR before the exception is passed on.
				status = CommandStatus.ERROR;
				PostMessageCommand.this.setException(e);
			}
		}, command);
		return future;
	}

	@Override
	protected Void getResult() {
		return null;
	}
}
