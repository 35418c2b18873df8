/*
 * Opens a text file for line reading, taking its bytes from the pack index first and falling back
 * to the asset of that name.
 */
package com.drateno.library.basic.io;

import com.drateno.library.basic.aGlobal;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class aResourceTextFileStream extends aTextFileStream {

	public boolean openRead(String filename) {
		boolean result = false;
		try {

			// Pack bytes are decoded with the platform charset, while assets are read as UTF-8.
			byte[] data = aPackFile.getInstance().getData(filename);
			if (data != null) {
				mBufferedReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
			} else {
				mBufferedReader = new BufferedReader(new InputStreamReader(aGlobal.getInstance().getContext().getAssets().open(filename), "utf-8"));
			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

}
