/*
 * Thrown by the RAR expander when canExpand rejects the source file name; its constructors pass
 * message and cause to RarException.
 */
package com.valtanix.browser.content.archive;

public class InvalidRarFileException extends RarException
{
	public InvalidRarFileException()
	{
	}

	public InvalidRarFileException(String message)
	{
		super(message);
	}

	public InvalidRarFileException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public InvalidRarFileException(Throwable cause)
	{
		super(cause);
	}

	

}
