/*
 * Lazily created singleton that reads the bundled JSON file once, on the first getInstance, and
 * keeps its three sections. Each count is the number of keys in a section, and 0 when that section
 * is absent. Any failure while opening or parsing is logged and leaves all three sections null, so
 * every count is 0 and every getAll method returns null.
 */
package com.drateno.bclibrary;

import android.util.Log;

import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.io.aFileStream;

import org.json.JSONObject;

/**
 * The offline copy of the server entries: the asset FILENAME, read once, holds a "sale", a
 * "gatya" and an "item" object, each keyed by entry.
 */
public class BCLocalStorage
{
	public static final String FILENAME = "server_data.json";

	private static BCLocalStorage sInstance;

	private JSONObject mSaleData;
	private JSONObject mGatyaData;
	private JSONObject mItemData;

	// Public
	///////////////////////////////////////////////////////////////////////////////////////////////

	public static BCLocalStorage getInstance()
	{
		if (sInstance == null) {
			sInstance = new BCLocalStorage();
		}
		return sInstance;
	}

	public int getSaleDataCount()
	{
		// length() counts the keys of the section.
		return mSaleData == null ? 0 : mSaleData.length();
	}

	public int getGatyaDataCount()
	{
		return mGatyaData == null ? 0 : mGatyaData.length();
	}

	public int getItemDataCount()
	{
		return mItemData == null ? 0 : mItemData.length();
	}

	/**
	 * Null when there is no entry.
	 */
	public JSONObject getAllSaleData()
	{
		// An empty object also yields null, the same as a missing one.
		return getSaleDataCount() == 0 ? null : mSaleData;
	}

	public JSONObject getAllGatyaData()
	{
		return getGatyaDataCount() == 0 ? null : mGatyaData;
	}

	public JSONObject getAllItemData()
	{
		return getItemDataCount() == 0 ? null : mItemData;
	}

	// Private
	///////////////////////////////////////////////////////////////////////////////////////////////

	private BCLocalStorage()
	{
		try {
			aFileStream stream = new aFileStream();
			// Needs the context in aGlobal, which MyActivity sets in onCreate, so the first
			// getInstance must come after that.
			stream.dependentOpenRead(BCFileManager.streamFromFile(aGlobal.getInstance().getContext(), FILENAME));
			// The whole file is decoded as UTF-8 before parsing.
			JSONObject document = new JSONObject(new String(stream.readData(), "UTF-8"));
			stream.close();
			// optJSONObject gives null for a missing or non-object key, so one absent section does
			// not stop the others.
			mSaleData = document.optJSONObject("sale");
			mGatyaData = document.optJSONObject("gatya");
			mItemData = document.optJSONObject("item");
		} catch (Exception e) {
			Log.e("BCLocalStorage", "no offline data: " + e);
		}
	}
}
