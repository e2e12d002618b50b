/*
 * Sends LIST OVERVIEW.FMT and builds an OverviewFormat that maps each recognised field to its
 * 1-based position in the server's list. Lines arrive one at a time through receiveRawMessage,
 * which keeps the running position in index. The dot terminator completes the activity with
 * SUCCESS, and getOverviewFormat exposes the resulting map.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.model.OverviewField;
import com.valtanix.nntp.model.OverviewFormat;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.worker.nntp.NntpResponseInteractor;

import org.apache.log4j.Logger;

/**
 * <p>ListOverviewFormatActivity to handle the NNTP-related "LIST OVERVIEW.FMT" retrieval command.</p>
 * 
 *
 */
public class ListOverviewFormatActivity extends AbstractNntpActivity implements NntpResponseInteractor {
	
	private static final Logger log = Logger.getLogger(ListOverviewFormatActivity.class);
	
	/**
	 * 1-based position of the next line. It advances for every line except the terminator,
	 * unrecognised lines included, so positions stay aligned with the server's order.
	 */
	private int index = 1;
	private OverviewFormat overviewFormat;
	
	public ListOverviewFormatActivity(long id, ActivityParameters params) {
		super(id, params.getJobId(), params);
		overviewFormat = new OverviewFormat();
	}

	@Override
	public NNTPCommand getNntpCommand() {
		return new NNTPCommand(CommandCode.LIST_OVERVIEW_FORMAT);
	}

	@Override
	public ActivityType getType() {
		return null;
	}
	
	public OverviewFormat getOverviewFormat() {
		return overviewFormat;
	}

	public boolean isRetryable() {
		return false;
	}
	
	public void receiveRawMessage(String message) {
		// Non-word characters are stripped and the text upper-cased before lookup, so a line
		// "Subject:" is looked up as "SUBJECT".
		OverviewField fieldName = OverviewField.lookup(message.replaceAll("\\W", "").toUpperCase());
		
		if(fieldName != OverviewField.UNKNOWN) {
			overviewFormat.put(fieldName, index);
		} else if (message.startsWith("..")) {
			log.warn("Found a dot-folded line in LIST OVERVIEW.FMT.");
			message = message.substring(1);
		} else if (isDotTerminator(message)) {
			complete(ActivityCompletionState.SUCCESS);
			return;
		}
		
		index++;
	}
	
}
