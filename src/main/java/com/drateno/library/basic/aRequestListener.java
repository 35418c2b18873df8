/*
 * Callback base for aHttpRequest results; both hooks do nothing by default, so subclasses override
 * only what they need.
 */
package com.drateno.library.basic;

public abstract class aRequestListener {
	public void receivedData(aHttpRequest sender) {
	}

	public void failed(aHttpRequest sender) {
	}
}
