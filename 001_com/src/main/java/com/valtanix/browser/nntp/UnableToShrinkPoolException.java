/*
 * Checked throwable that carries only a message; it extends Throwable directly.
 */
package com.valtanix.browser.nntp;

public class UnableToShrinkPoolException extends Throwable
{

   public UnableToShrinkPoolException( String msg )
   {
      super( msg );
   }

}
