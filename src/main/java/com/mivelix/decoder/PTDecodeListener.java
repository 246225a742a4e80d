/*
 * Callback interface through which a PTDecodeResult is handed to onDecodeUpdate.
 */
package com.mivelix.decoder;

public interface PTDecodeListener
{
	public void onDecodeUpdate(PTDecodeResult result);
}
