/*
 * Texture record holding its image file name and option value.
 */
package com.drateno.library.basic;

class aImageTextureData extends aTextureData{
	aImageTextureData(String filename,int option){
		_filename=filename;
		_option=option;
	}
	
	String _filename;
	int _option;
}
