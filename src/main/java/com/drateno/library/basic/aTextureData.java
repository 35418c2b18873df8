/*
 * Empty base type; remake checks its subclasses with instanceof to rebuild a texture.
 */
package com.drateno.library.basic;

class aTextureData
{
	aTextureData() {}
}
