/*
 * Represents one gacha event: the shared ServerData window and rules plus a rarity mode and a list
 * of ServerGatyaSet records. Both readData overloads fill the base fields first and then build a
 * fresh set array sized by the stored count.
 */
package com.drateno.battlecats;

import android.util.Log;

import com.drateno.bclibrary.BCDataAdapter;
import com.drateno.library.basic.io.aTextStream;

public class ServerGatyaData extends ServerData {
	
	private int mRareFlag;
	private int mCount;
	private ServerGatyaSet[] mData;
	
	/**
	 * Layout: position 9 holds the rare flag, position 10 the count, and each set then takes nine
	 * values starting at 11. For example, the second set starts at 20.
	 */
	public void readData(aTextStream st){
		super.readData(st);
				
		mRareFlag = st.getInt(9);
		mCount = st.getInt(10);
		mData = new ServerGatyaSet[mCount];
		int p = 11;
		for (int i = 0; i < mCount; i++) {
			mData[i] = new ServerGatyaSet();
			mData[i].mNumber = st.getInt(p++);
			mData[i].mSilhouette = st.getInt(p++);
			mData[i].mCatFood = st.getInt(p++);
			for (int j = 0; j < 5; j++) {
				mData[i].mPercent[j] = st.getInt(p++);
			}
			mData[i].mMessage = st.getString(p++);
		}
	}

	/**
	 * A null record is only logged and leaves the fields unchanged; otherwise buff.serverGatyaSets
	 * must hold at least count entries.
	 */
	public void readData(BCDataAdapter.BCGatyaData buff) {
		if(buff == null){
			Log.e("ServerGatyaData","input buffer is null!");
		} else {
			super.readData(buff.commonData);

            mRareFlag = buff.rareFlag;
            mCount = buff.count;
			mData = new ServerGatyaSet[mCount];
			for (int i = 0; i < mCount; i++) {
				mData[i] = new ServerGatyaSet();
				mData[i].mNumber = buff.serverGatyaSets[i].number;
				mData[i].mSilhouette = buff.serverGatyaSets[i].silhouette;
				mData[i].mCatFood = buff.serverGatyaSets[i].catfood;
				for (int j = 0; j < 5; j++) {
					mData[i].mPercent[j] = buff.serverGatyaSets[i].percent[j];
				}
				mData[i].mMessage = buff.serverGatyaSets[i].message;
			}
		}
	}

    public void release() {
    }

	public int getCount() {
		return mCount;
	}
	
	public ServerGatyaSet getData(int no) {
		return mData[no];
	}
	
	/**
	 * Modes 2 and 3 also count as rare here, since the test is only for nonzero.
	 */
	public boolean getRareFlag() {
		return (mRareFlag != 0);
	}
	
	public boolean getFirstRareFlag() {
		return (mRareFlag == 2);
	}

	public boolean getFirstRare10Flag() {
		return (mRareFlag == 3);
	}

}
