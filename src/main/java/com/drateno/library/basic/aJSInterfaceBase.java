/*
 * Base for WebView JavaScript objects; cancel closes the browser via aUtility.
 */
package com.drateno.library.basic;

import android.webkit.JavascriptInterface;

public abstract class aJSInterfaceBase{
	@JavascriptInterface
	public void cancel(){
		aUtility._util.browserClose();
	}
}
