/*
 * Holds one loaded track: target model, type, loop count (-1 makes getLength return -1) and
 * keyframes, whose count load() stores in _keyframe_n.
 */
package com.drateno.library.basic;

class aModelAnimationData {

	int _model;
	int _type;
	int _loop;
	int _keyframe_n;
	aModelKeyframe[] _keyframe;
}
