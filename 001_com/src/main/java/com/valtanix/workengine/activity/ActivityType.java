package com.valtanix.workengine.activity;

/**
 * Enumeration specifying the available existing {@link Activity} object implementation 
 */
public enum ActivityType {
	/**
	 * Represents the execution of the NNTP GROUP command  
	 */
	GROUP,
	
	/**
	 * Represents the execution of the NNTP AUTHINFO command - Send Username
	 */
	USERNAME,
	
	/**
	 * Represents the execution of the NNTP AUTHINFO command - Send Password
	 */
	PASSWORD,
	
	/**
	 * Represents the activation of compression
	 */
	ACTIVATE_COMPRESSION,
	
	/**
	 * Represents the code that retrieves the overview for a given list of Article <number> values 
	 */
	OVERVIEW,
	
	/**
	 * Represents the execution of the NNTP MODE READER command
	 */
	READER_MODE,
	
	/**
	 * Represents the execution of the NNTP MODE READER command pipeline
	 */
	PIPELINE_READER_MODE,
	
	/**
	 * Represents the receiving of a server ready status message (200 or 201), pipeline
	 */
	PIPELINE_SERVER_READY,
	
	/**
	 * Represents the activation of compression, pipeline
	 */
	PIPELINE_ACTIVATE_COMPRESSION,
	
	/**
	 * Represents the receiving of a server ready status message (200 or 201)
	 */
	SERVER_READY,
	
	/**
	 * Represents the execution of the NNTP AUTHINFO command
	 */
	AUTHENTICATION,
	
	/**
	 * Represents the highest level of NNTP authentication process - the request of the NNTP AUTHINFO
	 * pipeline
	 */
	PIPELINE_AUTHENTICATION,
	
	/**
	 * Represents the execution of the NNTP LIST OVERVIEW.FMT command
	 */
	OVERVIEW_FORMAT,
	
	/**
	 * Processes the retrieved overview headers of a newsgroup
	 */
	OVERVIEW_HEADER_PROCESS,
	
	/**
	 * Represents the execution of the NNTP ARTICLE command
	 */
	ARTICLE,
	
	/**
	 * Represents the execution of the NNTP BODY command
	 */
	ARTICLE_BODY,
	
	/**
	 * Represents the execution of the NNTP HEAD command
	 */
	ARTICLE_HEAD,
	
	/**
	 * Represents the process of decoding a file
	 */
	FILE_DECODE,
	
	/**
	 * Represents the process of executing the decoding process on the MIME level of a file
	 */
	MIME_DECODE,
	
	/**
	 * Represents the NNTP execution of the NEWGROUPS command
	 */
	NNTP_NEWGROUPS,
	
	/**
	 * Represents the build of the build sheet that is needed to retrieve a package 
	 * broken down into chunks (NNTP Messages) 
	 */
	FILE_DOWNLOAD_BUILD_SHEET,
	
	/**
	 * Represents the process of decoding an attachment file
	 */
	FILE_DECODE_ATTACHMENT,
	
	/**
	 * Represents the process of validating a .par2 file
	 */
	PAR_VERIFY,
	
	/**
	 * Represents the process of recovering files with a .par2 file
	 */
	PAR_RECOVER,
	
	/**
	 * Represents the process of unraring the downloaded files
	 */
	FILE_UNRAR,
	
	/**
	 * Represents the execution of the NNTP POST command
	 */
	POST,
	
	/**
	 * Activity for deleting all the files, dir, message, pieces, loading files associated 
	 * with a package
	 */
	FILE_DELETION
}
