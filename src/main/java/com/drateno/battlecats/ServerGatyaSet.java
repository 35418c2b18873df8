/*
 * Holds one gacha set: its number, a silhouette bit field, a cat-food value, five per-rarity
 * percentages and a message.
 */
package com.drateno.battlecats;

public class ServerGatyaSet {

	int mNumber;
	int mSilhouette;
	int mCatFood;
	int[] mPercent = new int[5];
	String mMessage;

    public void release() {
    }

	public int getNumber() {
		return mNumber;
	}
	
	public boolean getSilhouetteFlag() {
		return ((mSilhouette & 1) != 0);
	}
	
	/**
	 * mSilhouette packs a flag in bit 0 and three 4-bit values in bits 1–4, 5–8 and 9–12, each
	 * from 0 to 15.
	 */
	public int getKakutei1Value() {
		return ((mSilhouette >> 1) & 0xF);
	}
	
	public int getKakutei2Value() {
		return ((mSilhouette >> 5) & 0xF);
	}
	
	public int getKakutei3Value() {
		return ((mSilhouette >> 9) & 0xF);
	}
	
	public int getCatFood() {
		return mCatFood;
	}
	
	/**
	 * rare must be between 0 and 4, matching the five-slot array.
	 */
	public int getPercent(int rare) {
		return mPercent[rare];
	}
	
	public String getMessage() {
		return mMessage;
	}
	
}
