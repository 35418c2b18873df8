/*
 * Static helpers for the app's private files directory. Each one turns a bare name into a path
 * through the global Context's getFileStreamPath, openFileInput or openFileOutput. Failures come
 * back as false, or as the 0 that File.length gives for a missing file, not as exceptions.
 */
package com.drateno.library.basic.io;

import android.content.Context;

import com.drateno.library.basic.aGlobal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

public class aFile {

	public static boolean isExists(String filename){
		 return aGlobal.getInstance().getContext().getFileStreamPath(filename).exists();
	}
	
	public static boolean remove(String filename){
		return aGlobal.getInstance().getContext().getFileStreamPath(filename).delete();
	}
	
	/**
	 * Both names are resolved in the same private directory, so this can rename a file but cannot
	 * move it elsewhere.
	 */
	public static boolean rename(String filename,String new_filename){
		return aGlobal.getInstance().getContext().getFileStreamPath(filename).
		renameTo(aGlobal.getInstance().getContext().getFileStreamPath(new_filename));
	}
	
	public static long getFileSize(String filename){
		return aGlobal.getInstance().getContext().getFileStreamPath(filename).length();
	}
	
	/**
	 * Reads the whole source into memory in 1 KB chunks, then writes it out in MODE_PRIVATE, which
	 * replaces any file already under new_filename. Any exception makes it return false.
	 */
	public static boolean copy(String filename,String new_filename){
		boolean ok=false;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedInputStream bis = new BufferedInputStream(aGlobal.getInstance().getContext().openFileInput(filename));
			byte[] buffer = new byte[1024];
			int len=0;
			do{
				  len = bis.read(buffer);
				  if(len!=-1){
					  baos.write(buffer, 0, len);
				  }
			}while(len!=-1);
		  	bis.close();
		  	
		  	BufferedOutputStream bos=new BufferedOutputStream(aGlobal.getInstance().getContext().openFileOutput(new_filename,Context.MODE_PRIVATE));
		  	bos.write(baos.toByteArray());
		  	bos.flush();
		  	bos.close();	
		 
			baos.close();
			
			ok=true;
		}catch(Exception e){}
		return ok;
	}

}
