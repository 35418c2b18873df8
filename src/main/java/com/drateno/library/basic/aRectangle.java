/*
 * Mutable integer rectangle; aModelData reads width and height from texture cut rectangles to size
 * a part.
 */
package com.drateno.library.basic;

public class aRectangle {

	public int x;
	public int y;
	public int width;
	public int height;
}
