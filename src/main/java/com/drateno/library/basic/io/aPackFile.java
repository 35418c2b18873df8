/*
 * Keeps a process-wide index of files stored inside larger pack files, so a named file can be read
 * as a byte range of its pack. addFile loads an encrypted CSV list and records each name's offset,
 * length and pack name. openFile and getData then open the pack as a raw resource, skip to the
 * offset and read the length. getDataFromDownloadData reads the same range from the app's external
 * files directory.
 */
package com.drateno.library.basic.io;

import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aResourceManager;
import com.drateno.library.basic.aString;
import com.drateno.library.basic.aUtility;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

public class aPackFile {

	static aPackFile sPackFile;

	// file name -> { offset, length, pack file name }
	Hashtable<String, Object[]> mPackList;

	public static aPackFile getInstance() {
		return sPackFile;
	}

	static {
		sPackFile = new aPackFile();
	}

	public aPackFile() {
		mPackList = new Hashtable<String, Object[]>();
	}

	/**
	 * The list comes from a raw resource named by filelist without its extension, or else from
	 * that file in the external files directory. If neither opens, it returns with nothing added.
	 * After decryption the first CSV line holds the entry count, and each following line holds
	 * name, offset and length.
	 */
	public void addFile(String filelist, String packFile) {
		aFileStream fs = new aFileStream();
		aTextMemoryStream ms = new aTextMemoryStream();
		int resId = aResourceManager.getInstance().getRaw(aString.getFileNameWithoutExtension(filelist));
		if (resId != -1) {
			fs.dependentOpenRead(aGlobal.getInstance().getContext().getResources().openRawResource(resId));
		} else {
			try {
				String path = aGlobal.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + filelist;
				fs.dependentOpenRead(new FileInputStream(path));
			} catch (Exception e) {
				return;
			}
		}
		ms.openRead(aUtility.decrypt2(aUtility.md5("pack"), fs.readData()));
		ms.readCSVLine();
		int count = ms.getInt(0);
		for (int i = 0; i < count; i++) {
			ms.readCSVLine();
			// An existing name keeps its first entry, so lists added earlier take precedence.
			// Every entry records the pack name with its extension replaced by .jpg.
			if (!mPackList.containsKey(ms.getString(0))) {
				mPackList.put(ms.getString(0),
						new Object[]{ms.getInt(1), ms.getInt(2), aString.getFileNameWithoutExtension(packFile) + ".jpg"});
			}
		}
		ms.close();
		fs.close();
	}

	public boolean openFile(String filename, aMemoryStream ms) {
		boolean result = false;
		aFileStream fs = new aFileStream();
		Object[] array = mPackList.get(filename);
		if (array != null) {
			// The extension is stripped again because raw resources are looked up by base name. A
			// name not in the index returns false without touching ms.
			int resId = aResourceManager.getInstance().getRaw(aString.getFileNameWithoutExtension(array[2].toString()));
			fs.dependentOpenRead(aGlobal.getInstance().getContext().getResources().openRawResource(resId));
			fs.skip((Integer) array[0]);
			result = ms.openRead(fs.readData(((Integer) array[1]).intValue()));
			fs.close();
		}
		return result;
	}

	public boolean openFile(String filename, aTextMemoryStream ms) {
		boolean result = false;
		aFileStream fs = new aResourceFileStream();
		Object[] array = mPackList.get(filename);
		if (array != null) {
			int resId = aResourceManager.getInstance().getRaw(aString.getFileNameWithoutExtension(array[2].toString()));
			fs.dependentOpenRead(aGlobal.getInstance().getContext().getResources().openRawResource(resId));
			fs.skip((Integer) array[0]);
			result = ms.openRead(fs.readData(((Integer) array[1]).intValue()));
			fs.close();
		}
		return result;
	}


	public byte[] getData(String filename) {
		byte[] data = null;
		try {
			aFileStream fs = new aFileStream();
			Object[] array = mPackList.get(filename);
			if (array == null) {
				data = null;
			} else {
				int resId = aResourceManager.getInstance().getRaw(aString.getFileNameWithoutExtension(array[2].toString()));
				fs.dependentOpenRead(aGlobal.getInstance().getContext().getResources().openRawResource(resId));
				fs.skip((Integer) array[0]);
				data = fs.readData(((Integer) array[1]).intValue());
				fs.close();
			}
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	public byte[] getDataFromDownloadData(String filename) {
		byte[] data = null;
		aFileStream fs = new aFileStream();
		Object[] array = mPackList.get(filename);
		if (array == null) {
			data = null;
		} else {
			// Unlike getData, this uses the stored name with its .jpg extension as a file path. A
			// missing file or a failed read gives null.
			File file = new File(aGlobal.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + array[2].toString());
			if (!file.exists()) {
				data = null;
			} else {
				try {
					fs.dependentOpenRead(new FileInputStream(aGlobal.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + array[2].toString()));
					fs.skip((Integer) array[0]);
					data = fs.readData(((Integer) array[1]).intValue());
					fs.close();
				} catch (Exception e) {
					fs.close();
					data = null;
				}
			}
		}
		return data;
	}

}
