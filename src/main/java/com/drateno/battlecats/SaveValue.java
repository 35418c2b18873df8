/*
 * A single int counter with get, set and add. add has no cap and wraps on int overflow, so callers
 * clamp afterwards.
 */
package com.drateno.battlecats;

/**
 * A saved counter of the game (cat food, experience, tickets, units).
 */
class SaveValue {

	private int mValue;

	int get() {
		return mValue;
	}

	void set(int value) {
		mValue = value;
	}

	void add(int value) {
		mValue += value;
	}
}
