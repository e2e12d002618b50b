/*
 * Declares saving a TidBit and looking one up by its Names constant.
 */
package com.valtanix.browser.tidbits;

public interface TidBitsDao
{

	void save(TidBit tidBit);

	TidBit get(TidBit.Names name);

}
