/*
 * Opens input streams either from the Android asset manager or from pack-file bytes held by the
 * aPackFile singleton, wrapping the latter in a ByteArrayInputStream.
 */
package com.drateno.bclibrary;

import android.content.Context;
import android.content.res.AssetManager;

import com.drateno.library.basic.io.aPackFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BCFileManager
{
	// Public
	///////////////////////////////////////////////////////////////////////////////////////////////

	public static InputStream streamFromFile(Context ctx, String filename)
	{
		InputStream stream = null;
		AssetManager am = ctx.getAssets();

		// An IOException is printed and swallowed, so a missing asset yields a null stream that
		// callers must check.
		try {
			stream = am.open(filename);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return stream;
	}

	public static InputStream streamFromEncryptedDataPackFile(String filename)
	{
		byte[] buff = null;

		aPackFile packFile = aPackFile.getInstance();

		buff = packFile.getData(filename);
		return new ByteArrayInputStream(buff);
	}
}
