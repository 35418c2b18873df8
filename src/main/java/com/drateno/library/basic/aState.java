/*
 * Holds an integer state and a tag, with click callbacks that do nothing unless a subclass
 * overrides them. getState() and getSelectedIndex() both return _state, and the no-argument
 * constructor sets the tag to -1.
 */
package com.drateno.library.basic;

public class aState {

	public aState() {
		_tag = -1;
	}

	public aState(int tag) {
		_tag = tag;
	}

	int _state;
	int _tag;

	public int getState() {
		return _state;
	}

	public int getSelectedIndex() {
		return _state;
	}

	public void setTag(int tag) {
		_tag = tag;
	}

	public void onClicked(int index) {
	}

	public void onClicked(int tag, int index) {
	}
}
