/*
 * Keeps the process-wide lists of sale, gacha and item entries and rebuilds them from
 * BCLocalStorage's JSON whenever load is called. load frees the old entries, sizes each array from
 * the storage counts, then parses the gacha, sale and item sections in that order, packing parsed
 * entries from index 0. Each getter shares one lock with load, so a reader never sees counts or
 * arrays from a partial reload. The static getDate helpers turn a 1-based year, month, day and
 * time into a Calendar, which ServerData uses for all its timestamps.
 */
package com.drateno.battlecats;

import android.util.Log;

import com.drateno.bclibrary.BCDataAdapter;
import com.drateno.bclibrary.BCJSONParser;
import com.drateno.bclibrary.BCLocalStorage;
import com.drateno.library.basic.io.aFileStream;
import com.drateno.library.basic.io.aTextMemoryStream;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerDataManager {

    /**
     * Set from outside through setInstance; getInstance returns null until that has happened.
     */
    private static ServerDataManager sInstance;

    public static void setInstance(ServerDataManager instance) {
        sInstance = instance;
    }

    public static ServerDataManager getInstance() {
        return sInstance;
    }

    /**
     * Guards every array and count below; load holds it for the whole rebuild.
     */
    Object mLockObject = new Object();
    private ServerDataDelegate mDelegate;
    private int mSaleDataCount;
    private ServerSaleData[] mSaleData;
    private int mGatyaDataCount;
    private ServerGatyaData[] mGatyaData;
    private int mItemDataCount;
    private ServerItemData[] mItemData;

    public ServerDataManager() {
        mDelegate = null;
        mSaleDataCount = 0;
        mSaleData = null;
        mGatyaDataCount = 0;
        mGatyaData = null;
        mItemDataCount = 0;
        mItemData = null;
    }

    public void setDelegate(ServerDataDelegate delegate) {
        mDelegate = delegate;
    }

    public ServerDataDelegate getDelegate() {
        return mDelegate;
    }

    /**
     * Reloads everything from local storage. A stored entry that is missing or fails to parse is
     * logged and skipped, so the final count can be lower than the stored one.
     */
    public void load() {
        synchronized (mLockObject) {

            // The event is raised before the old data is released, while still holding the lock.
            MyApplication.gameEventCallback(MyApplication.BCGameEvent.BCEVENT_SERVERDATAMANAGER_WILL_LOAD_DATA, null);

            aFileStream fstream = new aFileStream();
            aTextMemoryStream mstream = new aTextMemoryStream();
            String[] fnames = {"s.dat", "g.dat", "i.dat"};
            int i;

            // 古いデータを解放する
            for (i = 0; i < mSaleDataCount; i++) {
                mSaleData[i].release();
            }
            for (i = 0; i < mGatyaDataCount; i++) {
                mGatyaData[i].release();
            }
            for (i = 0; i < mItemDataCount; i++) {
                mItemData[i].release();
            }
            mSaleDataCount = 0;
            mGatyaDataCount = 0;
            mItemDataCount = 0;

            mSaleDataCount = 0;
            mSaleData = null;
            mGatyaDataCount = 0;
            mGatyaData = null;
            mItemDataCount = 0;
            mItemData = null;

            BCLocalStorage save = BCLocalStorage.getInstance();

            // 全offlineデータをsaveDataに取得
            mSaleDataCount = save.getSaleDataCount();
            // These storage counts size the arrays and serve only as upper bounds, because the
            // parse loops below replace them with the number of entries actually parsed.
            mGatyaDataCount = save.getGatyaDataCount();
            mItemDataCount = save.getItemDataCount();
            mSaleData = new ServerSaleData[mSaleDataCount];
            mGatyaData = new ServerGatyaData[mGatyaDataCount];
            mItemData = new ServerItemData[mItemDataCount];
            // Each section is a JSON object keyed by entry; a null object leaves its keys null, so
            // that section parses as empty.
            JSONObject saleObject = save.getAllSaleData();
            JSONObject gatyaObject = save.getAllGatyaData();
            JSONObject itemObject = save.getAllItemData();


            JSONArray saleKeys = null,
                      gatyaKeys = null,
                      itemKeys = null;

            if (saleObject != null) {
                saleKeys = saleObject.names();
            }
            if (gatyaObject != null) {
                gatyaKeys = gatyaObject.names();
            }
            if (itemObject != null) {
                itemKeys = itemObject.names();
            }

            // index advances only for parsed entries, so filled slots stay packed from 0. When a
            // key has no object, or one that does not parse, the count below ends lower than the
            // stored count.
            int index = 0;
            // The outer catch handles JSONException thrown by getString on a key list, which ends
            // the parse of every section that has not been reached yet.
            try {
                // 扭蛋事件
                if (gatyaKeys != null) {
                    for (i = 0; i < gatyaKeys.length(); i++) {
                        String gatyaKey = gatyaKeys.getString(i);
                        JSONObject agatya = gatyaObject.optJSONObject(gatyaKey);
                        if (agatya != null) {
                            BCDataAdapter.BCGatyaData buffGatya;
                            try {
                                buffGatya = BCJSONParser.parseObjectToGatyaData(agatya);
                            } catch (JSONException e) {
                                Log.e("JSON", "bad data for key:"+gatyaKey);
                                continue;
                            }
                            assert (buffGatya != null):"buffer is null";
                            mGatyaData[index] = new ServerGatyaData();
                            mGatyaData[index].readData(buffGatya);
                            index++;
                        } else {
                            Log.e("JSON", "no data for key:"+gatyaKey);
                        }
                    }
                }
                // Slots at and above this count stay null, so callers must index only below
                // getGatyaDataCount.
                mGatyaDataCount = index;

                index = 0;
                if (saleKeys != null) {
                    for (i = 0; i < saleKeys.length(); i++) {
                        String saleKey = saleKeys.getString(i);
                        JSONObject asale = saleObject.optJSONObject(saleKey);
                        if (asale != null) {
                            BCDataAdapter.BCSaleData buffSale;
                            try {
                                buffSale = BCJSONParser.parseObjectToSaleData(asale);
                            } catch (JSONException e) {
                                Log.e("JSON", "bad data for key:"+saleKey);
                                continue;
                            }
                            mSaleData[index] = new ServerSaleData();
                            mSaleData[index].readData(buffSale);
                            index++;
                        } else {
                            Log.e("JSON", "no data for key:"+saleKey);
                        }
                    }
                }
                mSaleDataCount = index;

                index = 0;
                if (itemKeys != null) {
                    for (i = 0; i < itemKeys.length(); i++) {
                        String itemKey = itemKeys.getString(i);
                        JSONObject aitem = itemObject.optJSONObject(itemKey);
                        if (aitem != null) {
                            BCDataAdapter.BCItemData buffItem;
                            try {
                                buffItem = BCJSONParser.parseObjectToItemData(aitem);
                            } catch (JSONException e) {
                                Log.e("JSON", "bad data for key:"+itemKey);
                                continue;
                            }
                            mItemData[index] = new ServerItemData();
                            mItemData[index].readData(buffItem);
                            index++;
                        } else {
                            Log.e("JSON", "no data for key:"+itemKey);
                        }
                    }
                }
                mItemDataCount = index;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getSaleDataCount() {
        synchronized (mLockObject) {
            return mSaleDataCount;
        }
    }
    /**
     * The index must be below getSaleDataCount. The lock covers only the array read, not later use
     * of the returned entry.
     */
    public ServerSaleData getSaleData(int index) {
        synchronized (mLockObject) {
            return mSaleData[index];
        }
    }
    public int getGatyaDataCount() {
        synchronized (mLockObject) {
            return mGatyaDataCount;
        }
    }
    public ServerGatyaData getGatyaData(int index) {
        synchronized (mLockObject) {
            return mGatyaData[index];
        }
    }
    public int getItemDataCount() {
        synchronized (mLockObject) {
            return mItemDataCount;
        }
    }
    public ServerItemData getItemData(int index) {
        synchronized (mLockObject) {
            return mItemData[index];
        }
    }

	/**
	 * Same as the five-argument form, with the time set to midnight.
	 */
	public static Calendar getDate(int y, int m, int d) {
		return getDate(y, m, d, 0, 0);
	}
	/**
	 * m is 1-based (1 = January), while Calendar months are 0-based, hence m - 1. Uses the default
	 * time zone and sets seconds and milliseconds to 0.
	 */
	public static Calendar getDate(int y, int m, int d, int hh, int mm) {
		Calendar cal = Calendar.getInstance();
		cal.set(y, m - 1, d, hh, mm, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
	
}
