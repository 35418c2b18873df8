/*
 * Represents one item event: the ServerData window plus an event number, item number and unit, a
 * title and a message. Its gameFlag bits require matching player progress from the delegate before
 * the base time and version checks run.
 */
package com.drateno.battlecats;

import com.drateno.bclibrary.BCDataAdapter;
import com.drateno.library.basic.io.aTextStream;

class ServerItemData extends ServerData {
	
	int mEventNumber;
	int mGameFlag;
	int mItemNumber;
	int mItemUnit;
	String mTitle;
	String mMessage;
	
	public void readData(aTextStream st){
		super.readData(st);
				
		// Continues after the base fields: positions 9 to 12 are ints and 13 and 14 are strings.
		mEventNumber = st.getInt(9);
		mGameFlag = st.getInt(10);
		mItemNumber = st.getInt(11);
		mItemUnit = st.getInt(12);
		mTitle = st.getString(13);
		mMessage = st.getString(14);
	}
	
	public void readData(BCDataAdapter.BCItemData buff){
		super.readData(buff.commonData);
		mEventNumber = buff.eventNumber;
		mGameFlag = buff.gameFlag;
		mItemNumber = buff.itemNumber;
		mItemUnit = buff.itemUnit;
		mTitle = buff.title;
		mMessage = buff.message;
	}

    public void release() {
    }

	@Override
	public boolean isActive(double timestamp) {
		if (getAllStampFlag() && !ServerDataManager.getInstance().getDelegate().getAllStampFlag()) {
			return false;
		}
		if (getClear1Flag() && !ServerDataManager.getInstance().getDelegate().getClear1Flag()) {
			return false;
		}
		if (getClear2Flag() && !ServerDataManager.getInstance().getDelegate().getClear2Flag()) {
			return false;
		}
		if (getClear3Flag() && !ServerDataManager.getInstance().getDelegate().getClear3Flag()) {
			return false;
		}
		if (getKyushuFlag() && !ServerDataManager.getInstance().getDelegate().getKyushuFlag()) {
			return false;
		}
		return super.isActive(timestamp);
	}

	public int getEventNumber() {
		return mEventNumber;
	}
	
	public boolean getEveryDayFlag() {
		return ((mGameFlag & 1) != 0);
	}
	
	public boolean getAllStampFlag() {
		return ((mGameFlag & 2) != 0);
	}
	
	public boolean getClear1Flag() {
		return ((mGameFlag & 4) != 0);
	}
	
	public boolean getClear2Flag() {
		return ((mGameFlag & 8) != 0);
	}
	
	public boolean getClear3Flag() {
		return ((mGameFlag & 16) != 0);
	}

	public boolean getKyushuFlag() {
		return ((mGameFlag & 32) != 0);
	}
	
	public int getItemNumber() {
		return mItemNumber;
	}
	
	public int getItemUnit() {
		return mItemUnit;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	/**
	 * Splits the message on the literal "<br>"; it contains no regex metacharacters, so no
	 * escaping is needed.
	 */
	public String[] getMessageArray() {
		return mMessage.split("<br>");
	}
	
}
