package com.valtanix.nntp.protocol;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration for the various NNTP protocol reponse codes.
 * 
 * @see "RFC 3977 9 - Response Codes"
 */
public enum ResponseCode {
	/**
	 * Returned for any response code that is not known.
	 */
	UNKNOWN(-1, false, false),
	/**
	 * @see "RFC 3977 5.2 CAPABILITIES response response code constants"
	 */
	CAPABILITY_LIST_FOLLOWS(101, true, false),
	/**
	 * @see "RFC 3977 7.1 DATE response response code constants"
	 */
	DATE_COORDINATED_UNIVERSAL_TIME(111, false, false, 1),
	/**
	 * @see "RFC 3977 5.1 200 Response codes" 
	 */
	SERVER_READY_POSTING_ALLOWED(200, false, false),
	/**
	 * @see "RFC 3977 5.4 Response codes" 
	 */
	CONNECTION_CLOSING(205, false, false),
	/**
	 * @see "RFC 3977 6.1.1 GROUP response response code constants"
	 */
	GROUP_SUCCESSFULLY_SELECTED(211, false, false, 3),
	/**
	 * @see "RFC 3977 8.4 LIST OVERVIEW.FMT extension see example"
	 */
	OVERVIEW_FORMAT_FOLLOWS(215, true, false),
	/**
	 * @see "RFC 3977 9.8 - [RFC3977] ARTICLE command effect  see example"
	 */
	ARTICLE_FOUND_ARTICLE_FOLLOWS(220,true,false),
	/**
	 * @see "RFC 3977 9.8 - [RFC3977] HEAD command effect see example"
	 */
	ARTICLE_FOUND_HEADERS_FOLLOW(221,true,false),
	/**
	 * @see "RFC 3977 9.8 - [RFC3977] BODY command effect see example"
	 */
	ARTICLE_FOUND_BODY_FOLLOWS(222,true,false),
	 ARTICLE_FOUND(223,false,false),
	/**
	 * @see "RFC 3977 8.3 OVERVIEW see example"
	 */
	OVERVIEW_INFORMATION_FOLLOWS(224, true, false),
	 NEW_NEWSGROUPS_FOLLOW(231,true,false),
	 ARTICLE_RECEIVED_OK(240, false, false),
    AUTHENTICATION_ACCEPTED(281,false,false),//RFC 4643 3.2.2 
    XFEATURE_SUPPORTED(290, false, false),
	 SEND_ARTICLE(340,false,true),
	 MORE_AUTHENTICATION_REQUIRED(381,false,false),//RFC 4643 3.2.1
	 SERVICE_TEMPORARILY_UNAVAILABLE(400, false, false),
	 NO_SUCH_NEWSGROUP(411,false,false),

	/**
	 * @see "RFC 3977 9.6 errors for GROUP,NEXT, last [RFC3977] ARTICLE, HEAD, BODY, STAT"
	 */
	NO_NEWSGROUP_SELECTED(412, false, false),
	/**
	 * @see "RFC 3977 9.6 [RFC3977] invalid article number or ID  ARTICLE, HEAD, BODY, STAT"
	 */
	CURRENT_ARTICLE_NUMBER_INVALID(420, false, false),
	 NO_NEXT_ARTICLE(421,false,false),
	/**
	 * @see "RFC 3977 9.5 LAST response"
	 */
	 NO_PREVIOUS_ARTICLE(422,false,false), 
	/**
	 * @see "RFC 3977 9.6 invalid article number or ID  ARTICLE, HEAD, BODY, STAT"
	 */
	NO_ARTICLE_WITH_NUMBER(423,false,false),
	/**
	 * @see "RFC 3977 9.6 invalid article number or ID  ARTICLE, HEAD, BODY, STAT"
	 */
	 NO_ARTICLE_WITH_MESSAGE_ID(430,false,false), 
	 POSTING_NOT_PERMITTED(440, false, false),
	 POSTING_FAILED(441,false,false), 
    AUTHENTICATION_REQUIRED(480,false,false),//RFC 4643 3.2 
    BAD_AUTHENTICATION(501,false,false), //RFC 4643 6.1
    XFEATURE_UNSUPPORTED(501, false, false),
	 SERVICE_PERMANENTLY_UNAVAILABLE(502, false, false),
	SERVER_TIMEOUT(503, false, false);
	
	/**
	 * Lookup by numeric code, filled once by the static block below from every constant, UNKNOWN
	 * included, so getCode(-1) also yields UNKNOWN.
	 */
	private static Map<Integer,ResponseCode> codeIdTable = new HashMap<Integer,ResponseCode>();
	private Integer codeId;
	private int numberOfResponseArguments = 0;
	/**
	 * True when a multi-line data block follows the status line, e.g. 220 or 224.
	 */
	private boolean dataFollows;
	/**
	 * True when the server waits for the client to send data; only SEND_ARTICLE (340) sets it
	 * here.
	 */
	private boolean dataExpected;
	
	static{
		for(ResponseCode responseCode : EnumSet.allOf(ResponseCode.class)){
			// When two constants share a code, put keeps the later one, so 501 maps to
			// XFEATURE_UNSUPPORTED and never to BAD_AUTHENTICATION.
			codeIdTable.put(responseCode.getCodeId(), responseCode);
		}
	}
	
	/**
	 * Return the ResponseCode with the given id if any, otherwise {@link ResponseCode#UNKNOWN}.
	 * @param id
	 * @return a ResponseCode instance
	 */
	public static ResponseCode getCode(Integer id){
		// An unmatched id, or null, gives null from the map, which becomes UNKNOWN, so callers
		// never receive null.
		ResponseCode response = codeIdTable.get(id);
		if(response != null) return response;
		return UNKNOWN;
	}

	
	/**
	 * Used only by codes whose status line carries parameters, e.g. 211 declares 3 and 111
	 * declares 1.
	 */
	private ResponseCode(Integer codeId, boolean dataFollows, boolean dataExpected, int numberOfResponseArguments){
		this(codeId, dataFollows, dataExpected);
		this.numberOfResponseArguments = numberOfResponseArguments;
	}
	/**
	 * numberOfResponseArguments stays 0 for every constant built with this form.
	 */
	private ResponseCode(Integer codeId, boolean dataFollows, boolean dataExpected){
		this.codeId = codeId;
		this.dataFollows = dataFollows;
		this.dataExpected = dataExpected;
		
	}
	
	/**
	 * Return the NNTP response code integer id.
	 * @see "RFC 3977 9 Response Codes"
	 */
	public Integer getCodeId(){
	    return this.codeId;
	}
	
	/**
	 * Return <code>true</code> if this response represents a <em>successful</em> response, <code>false</code> otherwise.
	 * A successful response is denoted by an NNTP response code ranging from <code>100</code> to <code>399</code> (inclusive).
	 * @return boolean
	 */
	public boolean isSuccess(){
		// UNKNOWN (-1) therefore counts as a failure, while 3xx continuation codes such as 340 and
		// 381 count as success.
		return (100 <= this.codeId && this.codeId < 400);
	}
	
	/**
	 * Return <code>true</code> if this response represents a <em>failure</em> response, <code>false</code> otherwise.
	 * A failure response is any response that is not a successful one.
	 * @return boolean
	 */
	public boolean isFailure(){
		return !isSuccess();
	}
	
	/**
	 * Return <code>true</code> if data follows this Response, otherwise <code>false</code>.
	 * @return boolean
	 */
	public boolean dataFollows(){
		return this.dataFollows;
	}
    
	/**
	 * Return <code>true</code> if data is expected to follow (e.g. <em>SEND ARTICLE</em>), otherwise <code>false</code>.
	 * @return boolean
	 */
    public boolean dataExpected(){
        return this.dataExpected;
    }
    
    /**
     * Return the number of arguments present on the response.
     * @return number of arguments
     */
    public int getNumberOfResponseArguments(){
    	return this.numberOfResponseArguments;
    }


}
