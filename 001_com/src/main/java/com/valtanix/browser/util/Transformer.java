/*
 * Produces a value of type T from a no-argument call.
 */
package com.valtanix.browser.util;

public interface Transformer<T>
{

    T transform();

}
