/*
 * Holds a collision point tied to a model part, exposing group, position, radius and the part's
 * aModelData read-only; fields are filled within the package.
 */
package com.drateno.library.basic;

public class aModelCollisionData {
	int _model;
	int _group;
	int _type;
	int _x;
	int _y;
	int _r;
	aModelData _data;

	public aModelData getData() {
		return _data;
	}

	public int getGroup() {
		return _group;
	}
	
	/* 当たり判定の拠点の位置を取得します。 */
	public int getX() {
		return _x;
	}
	public int getY() {
		return _y;
	}
	public int getRadius() {
		return _r;
	}
}
