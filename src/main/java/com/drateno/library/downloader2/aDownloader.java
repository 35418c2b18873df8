/*
 * Keeps the external files directory in step with a zip of resources, taken from either a bundled
 * asset or a download, and reports outcomes to an aDownloaderDelegate as STATE_ integer codes.
 * prepare reads a tab-separated index and checks each listed file by size or hash. If any file
 * differs, prepare unpacks a cached zip of the expected size or reports that a download is needed.
 * download(version, index) starts a FileDownloader whose Complete callback triggers unPackAssets,
 * while download(version) copies and unpacks a bundled asset. The aGlobal Context must be an
 * Activity, because several paths cast it to one.
 */
package com.drateno.library.downloader2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aSettings;
import com.drateno.library.basic.aUtility;
import com.drateno.library.basic.aUtilityBase;
import com.drateno.library.basic.io.aFileStream;
import com.drateno.library.basic.io.aResourceTextFileStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class aDownloader implements FileDownloaderCallbacks {
	
	/**
	 * getInstance returns null until createInstance has run.
	 */
	private static aDownloader sInstance;
	
	public static void createInstance() {
		if (sInstance == null) {
			sInstance = new aDownloader();
		}
	}
	
	public static aDownloader getInstance() {
		return sInstance;
	}
	

	/**
	 * Codes passed to aDownloaderDelegate.stateChanged and returned by prepare.
	 */
	public static final int STATE_COMPLETED = 0;
	public static final int STATE_DOWNLOAD_SUCCEEDED = 1;
	public static final int STATE_DOWNLOAD_FAILED = 2;
	public static final int STATE_UNPACK_SUCCEEDED = 3;
	public static final int STATE_UNPACK_FAILED = 4;
	public static final int STATE_FAILED = 5;
	public static final int STATE_DOWNLOAD_REQUIRED = 6;
	public static final int STATE_UNKNOWN = 7 ;
	public static final int STATE_SDCARD_UNAVAILABLE = 8;
	
	/**
	 * Download progress fraction, written on the UI thread by onProgress and reset to 0 by
	 * prepare.
	 */
	private float mProgress;
	private aDownloaderDelegate mDelegate;
	/**
	 * Expected byte size of the cached download.zip, read from column 1 of the index's first line.
	 */
	public int mZipFileSize;
	
	public void setDelegate(aDownloaderDelegate delegate) {
		mDelegate = delegate;
	}
	
	/**
	 * Returns STATE_COMPLETED only when every listed file matches and STATE_DOWNLOAD_REQUIRED when
	 * no usable zip is cached. In every other case it returns STATE_UNKNOWN, including after
	 * unpacking a cached zip, because the delegate has already received the unpack result.
	 */
	public int prepare(String inputFileName){	
		try {
			mProgress = 0;
			
			Hashtable <String, Object> filter =	new Hashtable <String, Object> ();
			
			aResourceTextFileStream stream = new aResourceTextFileStream ();
			
			if (stream.openRead(inputFileName)) {
				
				// The first line carries the zip size in column 1; each later line holds name,
				// size and hash columns.
				stream.readTSVLine();
				mZipFileSize = stream.getInt(1);
				
				while (stream.readTSVLine() != null) {
	           
					// With size checking, the map holds Integer sizes from column 1, otherwise
					// String hashes from column 2; the check below reads them under the same
					// setting.
					if (aSettings.getInstance().DOWNLOADER2_CHECK_FILESIZE) {
						filter.put(stream.getString(0), stream.getInt(1));
					}
					else {
						filter.put(stream.getString(0), stream.getString(2));
					}
				}
				
				stream.close();
				
				// A null external cache directory is taken to mean shared storage is unavailable.
				if(aGlobal.getInstance().getContext().getExternalCacheDir() != null){
					boolean filesExist = true;
				    // Stops at the first missing or mismatched file, e.g. a 10-byte file listed
				    // with size 12 ends the check with filesExist false.
				    for (String fileName : filter.keySet()){
				    	File fileInfo = new File(aGlobal.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + fileName);
				    	
				    	if(fileInfo.exists()){
				    		if (aSettings.getInstance().DOWNLOADER2_CHECK_FILESIZE) {
				    			if (fileInfo.length() != (Integer)filter.get(fileName)) {
				    				filesExist = false;
				    				break;
				    			}
				    		}
				    		else {
				    			aFileStream stream2 = new aFileStream();
				    			String md5 = "";
				    			if(stream2.dependentOpenRead(new FileInputStream(aGlobal.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + fileName))){
				        			byte[] bytes = stream2.readData();
				        			// Hashes the whole file read into memory; the result is
				        			// compared with the column 2 string stored in the map.
				        			md5 = aUtilityBase.md5(bytes, bytes.length);
				        			stream2.close();
				        		}
				    			
				    			if (!md5.equals(filter.get(fileName))) {
				    				filesExist = false;
				    				break;
				    			}
				    		}
				    	}
				    	else {
				    		filesExist = false;
				    		break;
				    	}
				    }
				    
				    if (filesExist) {
				    	if (mDelegate != null) {
							mDelegate.stateChanged(STATE_COMPLETED);
						}
				    	return STATE_COMPLETED;
				    }
				    else {
				    	File zipFileInfo = new File(aGlobal.getInstance().getContext().getExternalCacheDir().getAbsolutePath() + File.separator + "download.zip");
				    	// A cached zip is reused only when its length equals the size from the
				    	// index's first line.
				    	if (zipFileInfo.exists() && zipFileInfo.length() == mZipFileSize) {
				    		if (unPackAssets(aGlobal.getInstance().getContext().getExternalCacheDir().getAbsolutePath() + File.separator, aGlobal.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "download.zip")) {
				    			// unPackAssets has already notified the delegate, so UNKNOWN is
				    			// returned here instead of a success code.
				    			return STATE_UNKNOWN;
				    		}
				    		else {
				    			return STATE_DOWNLOAD_REQUIRED;
				    		}
				    	}
				    	else {
				    		return STATE_DOWNLOAD_REQUIRED;
				    	}
				    }
				}
				else {
					// Reached when there is no external cache directory; the method then falls
					// through to return STATE_UNKNOWN.
					if (mDelegate != null) {
						mDelegate.stateChanged(STATE_SDCARD_UNAVAILABLE);
					}
				}
			}
			else {
				if (mDelegate != null) {
					mDelegate.stateChanged(STATE_FAILED);
				}
			}
		}
		catch (Exception e) {
			// Any exception, including a short or non-numeric index line, is reported as
			// STATE_FAILED.
			if (mDelegate != null) {
				mDelegate.stateChanged(STATE_FAILED);
			}
		}
		return STATE_UNKNOWN;
	}
	
	public void download(int version){
		// Unpacks only when copyBigDataToSD reports a fresh copy; when the zip was already cached,
		// nothing is unpacked here.
		if (copyBigDataToSD("filesa.zip")) {
			File zipFileInfo = new File(aGlobal.getInstance().getContext().getExternalCacheDir().getAbsolutePath() + File.separator + "filesa.zip");
	    	if (zipFileInfo.exists()) {
	    		aDownloader.getInstance().unPackAssets(aGlobal.getInstance().getContext().getExternalCacheDir().getAbsolutePath() + File.separator, aGlobal.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "filesa.zip");
	    	}
		}
		
	}
	
	/**
	 * Spinner shown while the bundled asset is copied; it is cancelled by unPackAssets or by the
	 * copy's failure path.
	 */
	ProgressDialog MyDialog;
	/**
	 * Returns true only after a fresh copy of the asset into the external cache directory, and
	 * false when the zip already exists or the copy fails.
	 */
	private boolean copyBigDataToSD(String strOutFileName)
	{		
		String DB_PATH = aGlobal.getInstance().getContext().getExternalCacheDir().getAbsolutePath() + File.separator;
		InputStream myInput;
		String outFileName = DB_PATH + strOutFileName;
		File zipFileInfo = new File(aGlobal.getInstance().getContext().getExternalCacheDir().getAbsolutePath() + File.separator + "filesa.zip");
		
		try {
			SharedPreferences mySharedPreferences= aGlobal.getInstance().getContext().getSharedPreferences("umengStateSave",Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			
			// The stored version code decides staleness: the first run only records it, and a
			// higher installed code deletes the cached zip and the files directory contents so
			// they are rebuilt.
			int VersionCode = getVersionCode();
			if(mySharedPreferences.getInt("versionCode", 0)==0){
		        editor.putInt("versionCode", VersionCode);
			}
			else if(mySharedPreferences.getInt("versionCode", 0)<VersionCode){
				editor.putInt("versionCode", VersionCode);
				if(zipFileInfo.exists()){
					Log.e("delete", "file is delete");
					zipFileInfo.delete();
				}
				File storeDir = new File(aGlobal.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator);
				if (storeDir.exists() && storeDir.isDirectory())
				{
					Log.e("delete", "file2 is delete");
					File[] arr = storeDir.listFiles();
					if (arr == null || arr.length == 0)
					{
						storeDir.delete();
					}
					for (int i = 0 ; i< arr.length ; i++)
					{
						arr[i].delete();
					}
					storeDir.delete();
				}			
			
			}
			// Committed before the copy, so the new version is recorded even if the copy then
			// fails.
			editor.commit();
			
			// An existing zip counts as already unpacked: the delegate gets UNPACK_SUCCEEDED, and
			// returning false stops download(int) from unpacking again.
			if(zipFileInfo.exists()){
				if (mDelegate != null) {
					mDelegate.stateChanged(STATE_UNPACK_SUCCEEDED);
				}
				return false;
			}
			else{
			((Activity)aGlobal.getInstance().getContext()).runOnUiThread(new Runnable() {
				public void run() {
					MyDialog = new ProgressDialog((Activity) aGlobal.getInstance().getContext());
					MyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					MyDialog.setMessage(aUtility.localize("first_loading"));
					MyDialog.setIndeterminate(false);
					MyDialog.setCancelable(false);
					MyDialog.show();
				}
			});
					
			// The dialog is posted to the UI thread while this copy runs on the calling thread.
			OutputStream myOutput = new FileOutputStream(outFileName);
			myInput = aGlobal.getInstance().getContext().getAssets().open(strOutFileName);
			
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			// Copies in 1024-byte blocks until read reports no more data.
			while(length > 0)
			{
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}
		
			myOutput.flush();
			myInput.close();
			myOutput.close();
			return true;
			}
		} catch (Exception e) {
			Log.e("myApplications",e.toString());
			e.printStackTrace();
			// a partly copied zip would be taken as unpacked at the next start
			new File(outFileName).delete();
			((Activity)aGlobal.getInstance().getContext()).runOnUiThread(new Runnable() {
				public void run() {
					if (MyDialog != null) {
						MyDialog.cancel();
					}
				}
			});
		}
		return false;
	}
	
	/**
	 * An exception here propagates to the catch in copyBigDataToSD.
	 */
	private int getVersionCode()throws Exception{
		//此处实现读取版本号 
		PackageManager packageManager = aGlobal.getInstance().getContext().getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(aGlobal.getInstance().getContext().getPackageName(), 0);
		int version = packInfo.versionCode;
		
		return version;
	}
	
	
	public void download(final int version, final int index){
		((Activity)aGlobal.getInstance().getContext()).runOnUiThread(new Runnable() {
			public void run() {
		        // Builds the zip name from the project name, version and index, e.g. version 3
		        // with index 0 gives PROJECT_NAME_3 and index 2 gives PROJECT_NAME_3_2; the URL
		        // then passes through convertURL.
		        String fileName = aSettings.getInstance().PROJECT_NAME + "_" + version + (index == 0 ? "" : ("_" + index));
		        String[] urls = {aSettings.getInstance().convertURL("http://downloads.example/static-resource/android/" + fileName + ".zip")};
				File storeDir = aGlobal.getInstance().getContext().getExternalCacheDir();
	
				FileDownloader downloader = new FileDownloader(storeDir.getAbsolutePath() + File.separator, aDownloader.this);
				// AsyncTask.execute must be called on the main thread, hence the runOnUiThread
				// wrapper; the file is saved as download.zip, the name that prepare and
				// onStateChanged expect.
				downloader.execute(urls, "download.zip");
			}
		});
	}

	/**
	 * Extracts every entry of srcPath+fileName under destPath, creating directories as needed. On
	 * success it reports UNPACK_SUCCEEDED and returns true; on any error it reports UNPACK_FAILED
	 * and returns false, leaving files already extracted in place.
	 */
	public boolean unPackAssets (String srcPath, String destPath, String fileName){
		try { 
			ZipInputStream inZip = new ZipInputStream (new FileInputStream (srcPath+fileName));
			ZipEntry zipEntry = null;
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((zipEntry = inZip.getNextEntry()) != null) {
				// An entry that resolves outside destPath throws, which ends the whole unpack as a
				// failure.
				File target = resolveEntry(destPath, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				BufferedOutputStream outZip = new BufferedOutputStream(new FileOutputStream(target));
				while ((length = inZip.read(buffer, 0, buffer.length)) != -1) {
					outZip.write(buffer, 0, length);
				}
				outZip.close();
				inZip.closeEntry();
			}
			inZip.close();
			if (mDelegate != null) {
				mDelegate.stateChanged(STATE_UNPACK_SUCCEEDED);
				// the dialog only exists when unpacking the bundled asset
				if (MyDialog != null) {
					MyDialog.cancel();
				}
			}
			return true;
		} 
		catch (Exception e) { 
			if (mDelegate != null) {
				mDelegate.stateChanged(STATE_UNPACK_FAILED);
				if (MyDialog != null) {
					MyDialog.cancel();
				}
			}
		} 
		return false;
	}
	
	/**
	 * Canonicalises both paths so that ".." and symbolic links are resolved before the prefix
	 * test. For example, base /data/files with entry ../x gives /data/x, which lacks the
	 * /data/files/ prefix and is rejected. An entry that resolves to the base itself is rejected
	 * too.
	 */
	private static File resolveEntry(String destPath, String entryName) throws IOException {
		File base = new File(destPath).getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Zip entry outside destination: " + entryName);
		}
		return target;
	}
	
	public float getProgress(){
		return mProgress;
	}

	@Override
	public void onProgress(float progress) {
		mProgress = progress;
	}

	@Override
	public void onStateChanged(State newState) {
		if (mDelegate != null) {
			if (newState == FileDownloaderCallbacks.State.Complete) {
				unPackAssets(aGlobal.getInstance().getContext().getExternalCacheDir().getAbsolutePath() + File.separator, aGlobal.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "download.zip");
			}
			else if (newState == FileDownloaderCallbacks.State.FileNotFound ||
					 newState == FileDownloaderCallbacks.State.SdcardUnavailable ||
					 newState == FileDownloaderCallbacks.State.Failed) {
				mDelegate.stateChanged(STATE_FAILED);
			}
		}
	}
}
