/*
 * Carries one download job's inputs in either of two forms: a node id with optional file ids, or
 * NZB bytes with optional file names and a display name. The node constructors leave nzbContents
 * null, and the NZB constructors leave nodeId null; a null selection means the whole content.
 */
package com.valtanix.workengine.job.filedownload;

import com.valtanix.workengine.job.JobParameters;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class FileDownloadJobParameters extends JobParameters {
	private static final Logger log = Logger.getLogger(FileDownloadJobParameters.class);
	private static final String NODE_ID = "nodeId";

	private Long nodeId;
	private List<Long> nodeFileIdsToDownload;
	private byte[] nzbContents;
	private List<String> nzbFilesToDownload;
	private String displayName;
	
	public FileDownloadJobParameters( final long nodeId ) {
		this(nodeId,null);
	}
	public FileDownloadJobParameters( final long nodeId, final List<Long> filesToDownload ) {
		super();
		this.nodeId = nodeId;
		// Wraps the caller's list in an unmodifiable view; later changes the caller makes to that
		// list still show through it.
		this.nodeFileIdsToDownload = (filesToDownload==null)? null : Collections.unmodifiableList( filesToDownload );
		this.nzbContents = null;
		this.displayName = null;
	}

	public FileDownloadJobParameters( final byte[] nzbContents, final String displayName ) {
		this(nzbContents, null, displayName );
	}
	
	public FileDownloadJobParameters( final byte[] nzbContents, final List<String> filesToDownload, final String displayName ) {
		super();
		this.nodeId = null;
		this.nodeFileIdsToDownload = null;
		this.nzbContents = nzbContents;
		this.nzbFilesToDownload = filesToDownload;
		this.displayName = displayName;
	}
	
	@Override
	public List<String> getParameterNames() {
		// Only NODE_ID is reported, including for NZB-based parameters.
		return Collections.singletonList( NODE_ID );
	}



	public Long getNodeId() {
		return nodeId;
	}



	public List<Long> getNodeFileIdsToDownload() {
		return nodeFileIdsToDownload!=null? Collections.unmodifiableList(nodeFileIdsToDownload) :null; 
	}
	public byte[] getNzbContents() {
		return nzbContents;
	}
	public List<String> getNzbFilesToDownload() {
		return nzbFilesToDownload;
	}
	public String getDisplayName() {
		return displayName;
	}
}
