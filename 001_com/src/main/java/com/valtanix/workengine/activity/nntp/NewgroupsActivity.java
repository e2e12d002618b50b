/*
 * Sends NEWGROUPS with the lastUpdated value and collects each reply line as a Newsgroup. Lines
 * arrive through receiveRawMessage. A leading doubled dot is reduced to one, and the dot
 * terminator completes the activity with SUCCESS. Every other line is parsed and appended to a
 * NEWGROUPS_LINE MultipleResult that is created on first use.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.job.MultipleResult;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.Results;

import org.apache.log4j.Logger;

/**
 * <p>
 * NewgroupsActivity to handle the NNTP-related "NEWGROUPS" command, sent with the
 * "Last Updated" date/time value.
 * </p>
 * 
 * 
 */
public class NewgroupsActivity extends AbstractNntpActivity {

	private static final Logger log = Logger.getLogger(NewgroupsActivity.class);

	/**
	 * Argument for NEWGROUPS, read from the LAST_UPDATED parameter at construction.
	 */
	protected String lastUpdated;

	public NewgroupsActivity(long id, ActivityParameters params) {
		super(id, params.getJobId(), params);
		NewgroupsActivityParameters newgroupsActivityParameters = (NewgroupsActivityParameters) params;
		this.lastUpdated = params.getString(NewgroupsActivityParameters.LAST_UPDATED);
	}

	@Override
	public NNTPCommand getNntpCommand() {
		return new NNTPCommand(CommandCode.NEWGROUPS, lastUpdated);
	}

	@Override
	public ActivityType getType() {
		return ActivityType.NNTP_NEWGROUPS;
	}
	
	@Override
	public void receiveRawMessage(String message) {
		log.debug("Received message: " + message);
		// A dot-stuffed line loses its first dot, so "..x" is parsed as ".x" rather than being
		// taken for the terminator.
		if (message.startsWith("..")) {
			message = message.substring(1);
		} else if (isDotTerminator(message)) {
			log.debug("Received dot terminator");
			complete(ActivityCompletionState.SUCCESS);
			return;
		}
		Newsgroup newsgroup = parseNewsgroupLine(message);
		// The result container is created lazily on the first group line. A reply that reaches the
		// terminator with no groups never creates it here.
		if(results == null) {
			results = new Results();
			MultipleResult<Newsgroup> newgroupsResults = new MultipleResult<Newsgroup>(ResultField.NEWGROUPS_LINE);
			results.setResultForField(newgroupsResults);
		}
		MultipleResult<Newsgroup> newsgroupsResult = (MultipleResult<Newsgroup>)results.getResultForField(ResultField.NEWGROUPS_LINE);
		newsgroupsResult.addResult(newsgroup);
	}

	/**
	 * Splits on single spaces: field 0 is the name, field 1 the highest number and field 2 the
	 * lowest. The estimate is highest minus lowest plus 1, so "name 120 101" gives 20. Fewer than
	 * three fields throw ArrayIndexOutOfBoundsException, and non-numeric fields throw
	 * NumberFormatException.
	 */
	private Newsgroup parseNewsgroupLine(String line) {
		// Fields: name, highest number, lowest number, ...
		String[] rawNewsgroupData = line.split(" ");
		long lowestNumber = Long.parseLong(rawNewsgroupData[2]);
		long highestNumber = Long.parseLong(rawNewsgroupData[1]);
		long estimatedArticleCount = highestNumber - lowestNumber + 1;
		Newsgroup newsgroup = new Newsgroup(rawNewsgroupData[0], estimatedArticleCount, lowestNumber, highestNumber, null);
		return newsgroup;
	}

	@Override
	public String toString() {
		return String
				.format("NewgroupsActivity(id = %d, jobId = %d, lastUpdated = %s, isSuccess = %s, response = %s)",
						this.getId(), this.getJobId(), this.lastUpdated, this.isSuccess(), this.getResponse());
	}
}
