/*
 * Base for browser callbacks with empty defaults, so subclasses override only the events they
 * handle; the back key steps the browser back when it can and closes it otherwise.
 */
package com.drateno.library.basic;

public abstract class aUtilityListener
{
	public void browserClosed()
	{
	}

	public void browserButtonClicked(int index)
	{
	}

	public void browserFunction(aHashtable hash)
	{
	}
	
	public void browserLoadCompleted(String url)
	{
	}
	
	public void browserBackKeyClicked(String url)
	{
		if (aUtilityBase.getInstance().browserCanGoBack())
		{
			aUtilityBase.getInstance().browserBack();
		}
		else
		{
			aUtilityBase.getInstance().browserClose();
		}		
	}
	
	public void miniBrowserClosed() {}
	
	public boolean miniBrowserLinkClicked(String url) { return true; }	
}
