/*
 * Concrete aUtilityBase: createInstance installs a new instance as the shared _util, and the link
 * URL, app URL and ID lookups all return null.
 */
package com.drateno.library.basic;

public class aUtility extends aUtilityBase
{
	static public void createInstance()
	{
		_util = new aUtility();
	}

	@Override
	protected String getLinkURL(String title,String platform)
	{
		return null;
	}
	
	static public String getAppliURL()
	{
		return null;
	}
	
	@Override
	public String getID()
	{
		return null;
	}
}
