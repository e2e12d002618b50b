/*
 * Sends GROUP for one newsgroup name and, on a successful reply, turns the reply's first three
 * arguments into an article count estimate and the low and high article index results. The name is
 * read from the parameters' string store under GROUP_NAME at construction. getNntpCommand builds
 * the command from that name, and buildResultsFromResponse reads the server's response.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.job.SingleResult;
import com.valtanix.workengine.worker.ExecutorType;

/**
 * <p>GroupActivity to handle the NNTP-related "GROUP" command.
 * The "GROUP" command results in a response which tells the client
 * a count and range of articles for a given news group name.</p>
 * 
 *
 */
public class GroupActivity extends AbstractNntpActivity {
	
	/**
	 * Newsgroup name sent as the GROUP argument, set once in the constructor from the GROUP_NAME
	 * parameter.
	 */
	protected String groupName;

	public GroupActivity(long id, ActivityParameters params) {
		super(id, params.getJobId(), params);
		// The cast throws ClassCastException when params is not a GroupActivityParameters, so only
		// that parameter type can build this activity.
		GroupActivityParameters groupActivityParameters = (GroupActivityParameters)params;
		this.groupName = params.getString(GroupActivityParameters.GROUP_NAME);
	}
	
	@Override
	protected void buildResultsFromResponse(Response response) {
		// A failed response adds nothing, and results stays as it was, which may be null.
		if(response.isSuccess()) {
			if(results == null) results = new Results();
			
			SingleResult<Long> resultLong;
			// Arguments 0, 1 and 2 map to the count estimate, the low index and the high index.
			// For example, arguments 3000, 1000 and 3999 give those three values in that order. A
			// non-numeric argument throws NumberFormatException.
			resultLong = new SingleResult<Long>(Long.parseLong(response.getArgument(0)), ResultField.GROUP_COUNT_ESTIMATE);
			results.setResultForField(resultLong);
			resultLong = new SingleResult<Long>(Long.parseLong(response.getArgument(1)), ResultField.GROUP_LOW_ARTICLE_INDEX);
			results.setResultForField(resultLong);
			resultLong = new SingleResult<Long>(Long.parseLong(response.getArgument(2)), ResultField.GROUP_HIGH_ARTICLE_INDEX);
			results.setResultForField(resultLong);			
		}
	}

	@Override
	public NNTPCommand getNntpCommand() {
		return new NNTPCommand(CommandCode.GROUP, groupName);
	}
	
	@Override
	public ActivityType getType() {
		return ActivityType.GROUP;
	}
	
	@Override
	public ExecutorType getExecutorType() {
		return ExecutorType.Nntp;
	}
	
	@Override
	public String toString() {
		return String.format("GroupActivity(id = %d, jobId = %d, groupName = %s, isSuccess = %s, response = %s",
				this.getId(), this.getJobId(), this.groupName, this.isSuccess(), this.getResponse());
	}
}
