/*
 * Fetches overview lines for an article range in two steps on one connection. getNntpCommand sends
 * GROUP for the newsgroup, and on the first successful reply receiveResponse has the executor send
 * XOVER low-high. The responses list counts replies, so a second reply that announces data
 * switches the activity to line mode. receiveRawMessage then parses each line into an Article
 * using the executor's OverviewFormat and appends in-range articles to the XOVER_LINE result. The
 * dot terminator completes the activity with SUCCESS, and reset clears the counted replies so a
 * retry starts again from GROUP.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.model.OverviewFormat;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;
import com.valtanix.nntp.protocol.ResponseCode;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.job.MultipleResult;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.job.SingleResult;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.nntp.NntpExecutor;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * <p>OverviewActivity to handle the NNTP-related "XOVER" command.
 * "(The XOVER) command results in a multiline response containing overview information
 * for the articles that fall in the specified range in the current newsgroup.</p>
 * 
 *
 */
public class OverviewActivity extends AbstractNntpActivity {
	
	private final static Logger log = Logger.getLogger(OverviewActivity.class);

	/**
	 * The bounds are inclusive and fixed at construction. They serve both as XOVER's range and as
	 * the range check on parsed articles.
	 */
	private final String groupName;
	private final long lowerBound;
	private final long upperBound;
	
	/**
	 * Replies received in this attempt. The list's size tells which command a reply answers: 1 for
	 * GROUP, 2 for XOVER.
	 */
	private LinkedList<Response> responses = new LinkedList<Response>();

	public OverviewActivity(long id, ActivityParameters parameters) {
		super(id, parameters.getJobId(), parameters);
		// The explicit check gives a clear message instead of a ClassCastException from the casts
		// below.
		if( !(parameters instanceof OverviewActivityParameters) ) {
			throw new IllegalArgumentException("parameters to OverviewActivity must be OverviewActivityParameters");
		}
		this.groupName = ((OverviewActivityParameters)parameters).getNewsgroup();
		this.lowerBound = ((OverviewActivityParameters)parameters).getLowerBound();
		this.upperBound = ((OverviewActivityParameters)parameters).getUpperBound();
	}

	@Override
	protected void reset() {
		super.reset();
		// Without this, a retried attempt would count the old replies and mistake GROUP's reply
		// for XOVER's.
		responses.clear();
	}

	@Override
	public NNTPCommand getNntpCommand() {
		return new NNTPCommand(CommandCode.GROUP, this.groupName);
	}
	
	private NNTPCommand getXoverCommand() {
		// The range is written as low-high, so bounds 100 and 250 give "100-250".
		return new NNTPCommand(CommandCode.XOVER, lowerBound + "-" + upperBound);
	}
	
	@Override
	public boolean receiveResponse(Response response) {
		responses.add(response);
		
		EventMaster.get().publish(EventFactory.buildNntpResponseReceivedEvent(this, response.getMessage()));		
		// The branches are checked in order. A successful first reply triggers XOVER, and a second
		// reply that announces data switches to line input. A timeout code on a retryable activity
		// completes as RETRY. Anything else, including a failed GROUP, completes as SUCCESS or
		// FAILURE by that reply's own status.
		if( response.getResponseCode().isSuccess() && responses.size() == 1) { // Only GROUP command has succeeded thus far
			((NntpExecutor)this.getExecutor()).executeCommand(this.getXoverCommand());
		} else if(responses.size() == 2 && response.getResponseCode().dataFollows()) { // data follows XOVER commandCode
			// At this point, we need the Executor to stop assuming we're getting a new response object, and start getting a list of lines...
			expectingResponseObjectFromConnection = false;
		} else if(response.getResponseCode().equals(ResponseCode.SERVER_TIMEOUT) && isRetryable()) { 
			// Something went wrong
			complete(ActivityCompletionState.RETRY, "503 TimeOut Received");
		}else { // Something went wrong, and we failed.  Figure out what to do.
			complete( response.isSuccess() ? ActivityCompletionState.SUCCESS : ActivityCompletionState.FAILURE);
		}
		
		// If the activity is not complete (someone is going to tell us more data later on)...
		if( !isComplete() ) {
			// Rebuilt on each reply while the activity is incomplete, so the container that
			// receives lines is the one made after XOVER's reply. It records the requested bounds,
			// not the server's, and starts an empty XOVER_LINE list.
			results = new Results();
			SingleResult<Long> resultLong;
			resultLong = new SingleResult<Long>(lowerBound, ResultField.GROUP_LOW_ARTICLE_INDEX);
			results.setResultForField(resultLong);
			resultLong = new SingleResult<Long>(upperBound, ResultField.GROUP_HIGH_ARTICLE_INDEX);
			results.setResultForField(resultLong);

			MultipleResult<Article> articles = new MultipleResult<Article>(ResultField.XOVER_LINE);
			results.setResultForField(articles);
		}
		// Returns the inherited waitingForMoreDataFromConnection flag, which this method does not
		// change.
		return waitingForMoreDataFromConnection;
	}
	
	@Override
	public ActivityType getType() {
		return ActivityType.OVERVIEW;
	}
	
	@Override
	public String toString() {
		return String.format("OverviewActivity(id: %d, JobId: %d, GroupName: %s, lowerBound: %d, upperBound: %d)", this.getId(), this.getJobId(), this.groupName, this.lowerBound, this.upperBound);
	}

	@Override
	public void receiveRawMessage(String message) {
		if (message.startsWith("..")) {
			message = message.substring(1);
		} else if (isDotTerminator(message)) {
			log.debug("Received dot terminator");
			complete(ActivityCompletionState.SUCCESS);
			return;
		}
		// The executor supplies the column layout used to split each overview line into Article
		// fields.
		OverviewFormat overviewFormat = ((NntpExecutor)this.getExecutor()).getOverviewFormat();
		
		Article article = new Article();
		// A line with fewer columns than the format expects ends the whole activity with EXCEPTION
		// and records the offending line in the message.
		try {
			overviewFormat.parseOverviewLine(message, article);
		} catch (ArrayIndexOutOfBoundsException e) {
			log.error("Failed to parse the overview line.  Dying.", e);
			complete(ActivityCompletionState.EXCEPTION, "Failed to parse the overview line (" + message + ")"); 
			return;
		}

		try {
			Long articleNumber = Long.parseLong(article.getArticleNumber());
			// An article outside the inclusive bounds is logged and dropped; for example, number
			// 251 with bounds 100 to 250. An unparseable number is logged and that line skipped,
			// and neither case fails the activity.
			if (articleNumber > upperBound || articleNumber < lowerBound) {
				log.error(String.format("Article retrieved had an article number of %d, which is outside the requested range of %d to %d", articleNumber, lowerBound, upperBound));
			} else {
				log.debug("Resulting article " + article);
				((MultipleResult<Article>)results.getResultForField(ResultField.XOVER_LINE)).addResult(article);
			}
		} catch (NumberFormatException e) {
			log.error("Failed to parse the article number into a long", e);
		}
	}

	@Override
	public ExecutorType getExecutorType() {
		return ExecutorType.Nntp;
	}
}
