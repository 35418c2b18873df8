/*
 * Opens files from the app's assets and computes an MD5 hash of a named file by trying each place
 * it may live in turn.
 */
package com.drateno.library.basic.io;

import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aResourceManager;
import com.drateno.library.basic.aSettings;
import com.drateno.library.basic.aString;
import com.drateno.library.basic.aUtilityBase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class aResourceFileStream extends aFileStream {

	/**
	 * Reads straight from assets without consulting the pack index.
	 */
	public boolean openRead(String filename) {
		boolean result = false;
		try {
			mDataInputStream = new DataInputStream(aGlobal.getInstance().getContext().getAssets().open(filename));
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Tries the pack index, then a raw resource with the same base name, then the asset. Only when
	 * the asset fails and DOWNLOADER2_ENABLE is set does it try the downloaded pack and finally
	 * the external files directory. The hash covers the whole content, and null means every source
	 * tried failed.
	 */
	public static String getHash(String filename) {
		String hash = null;
		try {
			aFileStream fs = new aFileStream();
			byte[] data = aPackFile.getInstance().getData(filename);
			if (data != null) {
				hash = aUtilityBase.md5(data, data.length);
			} else {
				int resId = aResourceManager.getInstance().getRaw(aString.getFileNameWithoutExtension(filename));
				if (resId != -1) {
					fs.dependentOpenRead(aGlobal.getInstance().getContext().getResources().openRawResource(resId));
					data = fs.readData();
					fs.close();
					hash = aUtilityBase.md5(data, data.length);
				} else {
					try {
						fs.dependentOpenRead(aGlobal.getInstance().getContext().getAssets().open(filename));
						byte[] d = fs.readData();
						fs.close();
						hash = aUtilityBase.md5(d, d.length);
					} catch (Exception e) {
						if (aSettings.getInstance().DOWNLOADER2_ENABLE) {
							byte[] data2 = aPackFile.getInstance().getDataFromDownloadData(filename);
							if (data2 != null) {
								hash = aUtilityBase.md5(data2, data2.length);
							} else {
								fs.dependentOpenRead(new FileInputStream(aGlobal.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + filename));
								byte[] d = fs.readData();
								fs.close();
								hash = aUtilityBase.md5(d, d.length);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return hash;
	}

}
