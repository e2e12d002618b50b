/*
 * Declares no methods, so it places no requirement on implementing types.
 */
package com.valtanix.browser.codec;

public interface Encoder {
}
