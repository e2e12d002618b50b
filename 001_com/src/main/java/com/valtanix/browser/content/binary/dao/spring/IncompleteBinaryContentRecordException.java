package com.valtanix.browser.content.binary.dao.spring;

/**
 * Exception that is thrown when trying to get the primary message-id out of a binary content entity that has no binary file
 * instances with parts.
 *
 */
public class IncompleteBinaryContentRecordException extends Exception
{

}
