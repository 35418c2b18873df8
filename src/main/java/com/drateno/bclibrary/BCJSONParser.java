/*
 * Static helpers that copy JSON fields into BCDataAdapter's common, gatya, sale and item records.
 * Each gatya, sale and item object nests a commonData object, which parseObjectToCommonData reads.
 * Every key is read with a get method, so a missing key or a wrong type throws JSONException and
 * no partial record is returned.
 */
package com.drateno.bclibrary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds BCDataAdapter entries from JSON objects whose keys are the adapter's field names.
 */
public class BCJSONParser
{
	// Public
	///////////////////////////////////////////////////////////////////////////////////////////////

	public static BCDataAdapter.BCCommonData parseObjectToCommonData(JSONObject object) throws JSONException
	{
		BCDataAdapter.BCCommonData data = new BCDataAdapter.BCCommonData();

		// All nine keys are required; any one missing throws.
		data.beginDate = object.getInt("beginDate");
		data.beginTime = object.getInt("beginTime");
		data.endDate = object.getInt("endDate");
		data.endTime = object.getInt("endTime");
		data.flag = object.getInt("flag");
		data.version1 = object.getInt("version1");
		data.version2 = object.getInt("version2");
		data.time1 = object.getInt("time1");
		data.time2 = object.getInt("time2");

		return data;
	}

	/**
	 * serverGatyaSets must hold count sets of five percents each.
	 */
	public static BCDataAdapter.BCGatyaData parseObjectToGatyaData(JSONObject object) throws JSONException
	{
		// count is read first because the constructor sizes serverGatyaSets from it. The JSON
		// array must hold at least count sets, and extra sets are ignored.
		BCDataAdapter.BCGatyaData data = new BCDataAdapter.BCGatyaData(object.getInt("count"));
		JSONArray sets = object.getJSONArray("serverGatyaSets");

		data.commonData = parseObjectToCommonData(object.getJSONObject("commonData"));
		data.rareFlag = object.getInt("rareFlag");
		for (int i = 0; i < data.count; i++) {
			JSONObject set = sets.getJSONObject(i);
			JSONArray percent = set.getJSONArray("percent");
			// The bound comes from the record's own percent array. A shorter JSON array throws,
			// and extra JSON values are ignored.
			for (int j = 0; j < data.serverGatyaSets[i].percent.length; j++) {
				data.serverGatyaSets[i].percent[j] = percent.getInt(j);
			}
			data.serverGatyaSets[i].catfood = set.getInt("catfood");
			data.serverGatyaSets[i].silhouette = set.getInt("silhouette");
			data.serverGatyaSets[i].number = set.getInt("number");
			data.serverGatyaSets[i].message = set.getString("message");
		}

		return data;
	}

	public static BCDataAdapter.BCSaleData parseObjectToSaleData(JSONObject object) throws JSONException
	{
		// The sale count sizes target, so the JSON target array needs at least count ints; any
		// beyond that are ignored.
		BCDataAdapter.BCSaleData data = new BCDataAdapter.BCSaleData(object.getInt("count"));
		JSONArray target = object.getJSONArray("target");

		data.commonData = parseObjectToCommonData(object.getJSONObject("commonData"));
		for (int i = 0; i < data.count; i++) {
			data.target[i] = target.getInt(i);
		}

		return data;
	}

	public static BCDataAdapter.BCItemData parseObjectToItemData(JSONObject object) throws JSONException
	{
		BCDataAdapter.BCItemData data = new BCDataAdapter.BCItemData();

		// The nested commonData is parsed first; if it fails, the item fields are never read.
		data.commonData = parseObjectToCommonData(object.getJSONObject("commonData"));
		data.gameFlag = object.getInt("gameFlag");
		data.itemUnit = object.getInt("itemUnit");
		data.itemNumber = object.getInt("itemNumber");
		data.eventNumber = object.getInt("eventNumber");
		data.title = object.getString("title");
		data.message = object.getString("message");

		return data;
	}
}
