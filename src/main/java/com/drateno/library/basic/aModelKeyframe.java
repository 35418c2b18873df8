/*
 * Holds one keyframe as read by aModelAnimation.load(): frame, value, type and level, the last
 * being 0 for files older than version 1.
 */
package com.drateno.library.basic;

class aModelKeyframe {

	int _frame;
	int _value;
	int _type;
	int _level;
}
