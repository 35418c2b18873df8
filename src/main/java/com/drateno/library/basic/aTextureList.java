/*
 * Holds one shared list of textures. createInstance must run before getInstance returns non-null,
 * and aTexture adds itself on load and removes itself on release.
 */
package com.drateno.library.basic;

import java.util.ArrayList;

public class aTextureList
{
	static aTextureList _instance;

	public static void createInstance()
	{
		_instance = new aTextureList();
	}

	public static aTextureList getInstance()
	{
		return _instance;
	}

	ArrayList<aTexture> _list = new ArrayList<aTexture>();

	aTextureList()
	{
	}

	public ArrayList<aTexture> getList()
	{
		return _list;
	}
}
