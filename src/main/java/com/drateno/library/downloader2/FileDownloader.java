/*
 * Downloads one or more URLs into a destination directory on an AsyncTask worker thread, reporting
 * progress and State changes to a FileDownloaderCallbacks. execute takes a String[] of URLs and a
 * file name, and each body is written to name.tmp and then renamed to name. State callbacks run on
 * the worker thread, while publishProgress delivers progress to onProgress on the UI thread. The
 * Boolean result is true only if every URL succeeded.
 */
package com.drateno.library.downloader2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader extends AsyncTask<Object, Float, Boolean> {

	/**
	 * It is joined to file names by plain concatenation, so it must end with a path separator.
	 */
	private String mDestination; //Main destination to download files to
    private FileDownloaderCallbacks mCallbacks;

    public FileDownloader(String destination, FileDownloaderCallbacks callbacks) {
    	mDestination = destination;
    	mCallbacks = callbacks;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
    	boolean allSucceeded = true;
    	mCallbacks.onStateChanged(FileDownloaderCallbacks.State.Idle);
    	File path = new File(mDestination);
    	// Creates the directory tree when it is missing; if that fails, nothing is downloaded and
    	// the result is false.
    	if (!path.isDirectory() && !path.mkdirs()) {
    		mCallbacks.onStateChanged(FileDownloaderCallbacks.State.Failed);
	        allSucceeded = false;
	    }
    	else {
	        // params[0] must be the String[] of URLs and params[1] the String target name; every
	        // URL is saved under that same name.
	        for (String url : (String[]) params[0]) {
		    	try {
		            mCallbacks.onStateChanged(FileDownloaderCallbacks.State.Connecting);
			        URL Url = new URL(url);
			        URLConnection connection = Url.openConnection();
			        connection.connect();
	
			        // The length comes from this first connection, while the body is read through
			        // a second stream from openStream.
			        int lenghtOfFile = connection.getContentLength();
			        InputStream input = new BufferedInputStream(Url.openStream(), 512);

			        String name = (String)params[1];
			        Log.i("FileDownloader","the filename is:"+name);
			        OutputStream output = new FileOutputStream(mDestination+name+".tmp");
			        mCallbacks.onStateChanged(FileDownloaderCallbacks.State.Downloading);
			        byte data[] = new byte[512];
			        int total = 0;
			        int count;
			        while ((count = input.read(data)) != -1) {
			            total += count;
			            // Fraction of bytes received so far, e.g. 1024 of 4096 gives 0.25.
			            publishProgress((float) total / lenghtOfFile);
			            output.write(data, 0, count);
			        }
	
			        output.flush();
			        output.close();
			        input.close();

			        // Writing to .tmp and renaming afterwards means a partly downloaded file never
			        // appears under the final name.
			        File from = new File(mDestination+name+".tmp");
				    File to = new File(mDestination+name);
				    from.renameTo(to);
			    }
			    catch (MalformedURLException e) {
			        mCallbacks.onStateChanged(FileDownloaderCallbacks.State.Failed);
			        allSucceeded = false;
			    } catch (FileNotFoundException e) {
			        mCallbacks.onStateChanged(FileDownloaderCallbacks.State.FileNotFound);
			        allSucceeded = false;
			    } catch (IOException e) {
			        mCallbacks.onStateChanged(FileDownloaderCallbacks.State.Failed);
			        allSucceeded = false;
			    }
	    	}
	        
	        // Complete is sent once, after all URLs, and only if none of them failed.
	        if (allSucceeded) {
	        	mCallbacks.onStateChanged(FileDownloaderCallbacks.State.Complete);
	        }
    	}
        return allSucceeded;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        mCallbacks.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
       
    }
}
