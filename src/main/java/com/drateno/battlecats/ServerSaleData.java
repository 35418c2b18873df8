/*
 * Represents one sale event: the ServerData window plus a list of integer targets, read from
 * either a text stream or an adapter record.
 */
package com.drateno.battlecats;

import com.drateno.bclibrary.BCDataAdapter;
import com.drateno.library.basic.io.aTextStream;

public class ServerSaleData extends ServerData {
	
	private int mCount;
	private int[] mTarget;
	
	/**
	 * The count is at position 9 and the targets follow it; a count of 3 reads positions 10, 11
	 * and 12.
	 */
	public void readData(aTextStream st){
		super.readData(st);
				
		mCount = st.getInt(9);
		mTarget = new int[mCount];
		for (int i = 0; i < mCount; i++) {
			mTarget[i] = st.getInt(10 + i);
		}
	}

	/**
	 * buff.target must hold at least count values.
	 */
	public void readData(BCDataAdapter.BCSaleData buff) {
		super.readData(buff.commonData);

		mCount = buff.count;
		mTarget = new int[mCount];
		for (int i = 0; i < mCount; i++) {
			mTarget[i] = buff.target[i];
		}
	}

    public void release() {
    }

	public int getCount() {
		return mCount;
	}
	
	public int getTarget(int no) {
		return mTarget[no];
	}
	
}
