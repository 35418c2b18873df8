/*
 * Callback base with a no-op hook for receiving ad option bytes.
 */
package com.drateno.library.ad;

abstract public class aAdDelegate{
	public void optionDataReceived(byte[] data){}
}
