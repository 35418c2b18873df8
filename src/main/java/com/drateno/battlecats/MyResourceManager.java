/*
 * Maps a resource name to the int held by the public field of that name in a drawable, raw or
 * string holder, found by reflection. Any lookup failure, such as an unknown name, returns -1.
 */
package com.drateno.battlecats;

import com.drateno.battlecats.zhangyouwang_01.R;
import com.drateno.library.basic.aResourceManager;

class MyResourceManager extends aResourceManager {
	
	R.drawable drawable = new R.drawable();
	R.raw raw = new R.raw();
	R.string strings = new R.string();

	@Override
	public int getDrawable(String filename) {
		int id = -1;
		try {
			id = drawable.getClass().getField(filename).getInt(raw);
		} catch (Exception e) {
		}
		return id;
	}

	@Override
	public int getRaw(String filename) {
		int id = -1;
		try {
			id = raw.getClass().getField(filename).getInt(raw);
		} catch (Exception e) {
		}
		return id;
	}

	@Override
	public int getString(String string) {
		int id = -1;
		try {
			id = strings.getClass().getField(string).getInt(strings);
		} catch (Exception e) {
		}
		return id;
	}
}
