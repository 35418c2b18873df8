/*
 * Carries options for aSound.play(); only a volume percent, default 100, which play() stores as
 * the BGM or SE volume.
 */
package com.drateno.library.basic;

public class aPlayOption {
	int _volume;

	public aPlayOption() {
		_volume = 100;
	}

	public int getVolume() {
		return _volume;
	}

	public void setVolume(int volume) {
		_volume = volume;
	}
}
