/*
 * Mutable integer point, filled as the output of transforms such as aModelData.transform().
 */
package com.drateno.library.basic;

public class aPoint {

	public int x;
	public int y;
}
