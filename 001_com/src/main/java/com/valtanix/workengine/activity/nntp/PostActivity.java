/*
 * Posts one article in two steps. getNntpCommand sends POST, and the first successful reply makes
 * receiveResponse send the article's posting text through the executor. Any later reply, or a
 * failed first one, is stored as the activity's response and completes the activity. It completes
 * as RETRY on a timeout code when retryable, otherwise as SUCCESS or FAILURE by that reply's
 * status. reset clears the counted replies so a retry starts again from POST.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;
import com.valtanix.nntp.protocol.ResponseCode;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.nntp.NntpExecutor;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * <p>PostActivity to handle the NNTP-related "POST" article update.</p>
 * 
 *
 */
public class PostActivity extends AbstractNntpActivity {
	
	private final static Logger log = Logger.getLogger(PostActivity.class);

	/**
	 * Replies received in the current attempt. A size of 1 marks the reply to POST itself.
	 */
	private LinkedList<Response> responses = new LinkedList<Response>();
		
	private final Article article;
	
	public PostActivity(long id, ActivityParameters activityParameters) {
		// Casts, so parameters of any other type throw ClassCastException.
		this(id, (PostActivityParameters)activityParameters);
	}

	public PostActivity(long id, PostActivityParameters postActivityParameters) {
		super(id, postActivityParameters.getJobId(), postActivityParameters);
		this.article = postActivityParameters.getArticle();
	}

	@Override
	protected void reset() {
		super.reset();
		responses.clear();
	}

	@Override
	public NNTPCommand getNntpCommand() {
		return new NNTPCommand(CommandCode.POST);
	}
	
	@Override
	public boolean receiveResponse(Response response) {
		responses.add(response);
		
		EventMaster.get().publish(EventFactory.buildNntpResponseReceivedEvent(this, response.getMessage()));		
		// Only the first reply can trigger sending. A second successful reply, which answers the
		// posted text, therefore completes the activity instead of posting again.
		if( response.getResponseCode().isSuccess() && responses.size() == 1) { // Only the POST command has been accepted thus far
			((NntpExecutor)this.getExecutor()).sendData(article.toPostingString());
		} else {
			// Only the deciding reply is kept as response; the accepted reply to POST itself is
			// not stored here.
			this.response = response;
			if(response.getResponseCode().equals(ResponseCode.SERVER_TIMEOUT) && isRetryable()) { 
				// Something went wrong
				complete(ActivityCompletionState.RETRY, "503 TimeOut Received");
			}else { // Something went wrong, and we failed.  Figure out what to do.
				complete( response.isSuccess() ? ActivityCompletionState.SUCCESS : ActivityCompletionState.FAILURE);
			}
		}
		
		// Returns the inherited flag, which this method does not change.
		return waitingForMoreDataFromConnection;
	}

	@Override
	public ActivityType getType() {
		return ActivityType.POST;
	}
	
	@Override
	public String toString() {
		return String.format("PostActivity(id: %d, JobId: %d, Article: %s)", this.getId(), this.getJobId(), this.article);
	}
	
	@Override
	public ExecutorType getExecutorType() {
		return ExecutorType.Nntp;
	}	
}
