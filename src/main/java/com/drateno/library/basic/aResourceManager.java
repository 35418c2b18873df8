/*
 * Process-wide holder for a subclass that maps names to resource ids; getInstance() returns null
 * until setInstance() runs. load() returns null by default, which aSound treats as a missing sound
 * and plays nothing.
 */
package com.drateno.library.basic;

import android.content.res.AssetFileDescriptor;

public abstract class aResourceManager {

	// シングルトン
	static aResourceManager _rm;
	public static void setInstance(aResourceManager rm) {
		_rm = rm;
	}
	public static aResourceManager getInstance() {
		return _rm;
	}

	public abstract int getDrawable(String str);
	public abstract int getRaw(String str);
	public abstract int getString(String str);

	public AssetFileDescriptor load(String filename) {
		return null;
	}
}
