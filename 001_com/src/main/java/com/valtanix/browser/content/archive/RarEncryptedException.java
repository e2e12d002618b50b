/*
 * Thrown by the RAR expander when the main header or a file header reports encryption; its
 * constructors forward message and cause to RarException.
 */
package com.valtanix.browser.content.archive;

public class RarEncryptedException extends RarException

{


    public RarEncryptedException()
    {
    }

    public RarEncryptedException(String message)
    {
        super(message);
    }

    public RarEncryptedException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RarEncryptedException(Throwable cause)
    {
        super(cause);
    }
}
