/*
 * Checked throwable that carries a message and a cause; it extends Throwable directly.
 */
package com.valtanix.browser.server;

public class UnableToImplementChangesException extends Throwable
{
   public UnableToImplementChangesException(String msg, Throwable cause)
   {
      super( msg, cause );
   }   
}
