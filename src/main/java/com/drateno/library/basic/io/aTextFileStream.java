/*
 * Reads and writes UTF-8 text files in the app's private storage, or reads any supplied
 * InputStream, behind the aTextStream interface. A reader opened by openRead or dependentOpenRead
 * serves readLine, readToEnd and the split-line methods. Each split call stores its fields in
 * mArray, and the indexed getters parse those fields, so a getter is only valid after a successful
 * split. Writing goes through a PrintWriter created by openWrite, and every I/O error is swallowed
 * and reported as false or null.
 */
package com.drateno.library.basic.io;

import android.content.Context;

import com.drateno.library.basic.aGlobal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class aTextFileStream extends aTextStream {

	PrintWriter mPrintWriter;
	BufferedReader mBufferedReader;
	
	/**
	 * Fields of the last line split by readCSVLine, readTSVLine or readDelimitedLine; null until
	 * one of them succeeds, and left unchanged when a later split fails.
	 */
	String[] mArray;
	
	/**
	 * Opens the file in the app's private files directory through the global Context; on any
	 * failure it returns false and the previous reader stays assigned.
	 */
	public boolean openRead (String filename) {
		try {
			mBufferedReader = new BufferedReader (
					new InputStreamReader (
							aGlobal.getInstance().getContext().openFileInput(filename), "utf-8"
					)
			);
		}
		catch(Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * The supplied stream is closed by close() through the wrapping reader.
	 */
	public boolean dependentOpenRead(InputStream stream) {
		try {
			mBufferedReader = new BufferedReader (
					new InputStreamReader (
							stream, "utf-8"
					)
			);
		}
		catch(Exception e) {
			return false;
		}
		return true;
	}
	
	@Override
	public String readLine () {
		try {
			return mBufferedReader.readLine();
		}
		catch(Exception e) {
			
		}
		return null;
	}

	@Override
	public String[] readCSVLine () {
		try {
			// The limit -1 keeps trailing empty fields, so "a,b," gives three fields; at end of
			// input readLine returns null, the split throws, and the catch turns that into a null
			// result.
			mArray = mBufferedReader.readLine().split(",", -1);
			return mArray;
		}
		catch(Exception e) {
			
		}
		return null;
	}

	@Override
	public String[] readTSVLine() {
		try {
			mArray = mBufferedReader.readLine().split("\t", -1);
			return mArray;
		}
		catch(Exception e) {
			
		}
		return null;
	}
	
	@Override
	public String[] readDelimitedLine(String regex) {
		try {
			// regex is a String.split regular expression, so a delimiter such as "|" or "." must
			// be escaped.
			mArray = mBufferedReader.readLine().split(regex, -1);
			return mArray;
		}
		catch(Exception e) {
			
		}
		return null;
	}

	@Override
	public String readToEnd() {
		try {
			// Reads 1024-char chunks until read returns -1, giving everything not yet consumed by
			// earlier line reads; an empty remainder yields an empty string.
			final char[] buffer = new char[1024];
            final StringBuffer stringBuffer = new StringBuffer();
         
            while (true) {
        		int length = mBufferedReader.read (buffer);
        		if (length == -1) {
        			break;
        		}
                stringBuffer.append(buffer, 0, length);
            }
            return stringBuffer.toString();
		}
		catch(Exception e) {
			
		}
		return null;
	}

	@Override
	public int getCount() {
		// Field count of the last split line, e.g. 3 for "a,b,".
		return mArray.length;
	}
	
	@Override
	public byte getByte(int index) {
		// Parse errors and bad indexes are not caught here, unlike in the read methods, so they
		// reach the caller.
		return Byte.parseByte(mArray[index]);
	}

	@Override
	public short getShort(int index) {
		return Short.parseShort(mArray[index]);
	}
	
	@Override
	public int getInt(int index) {
		return Integer.parseInt(mArray[index]);
	}
	
	@Override
	public float getFloat(int index) {
		return Float.parseFloat(mArray[index]);
	}
	
	@Override
	public double getDouble(int index) {
		return Double.parseDouble(mArray[index]);
	}

	@Override
	public String getString(int index) {
		return mArray[index];
	}

	public boolean openWrite (String filename) {
		try {
			// MODE_PRIVATE replaces an existing file of that name instead of appending to it.
			mPrintWriter = new PrintWriter (
					aGlobal.getInstance().getContext().openFileOutput (
							filename,
							Context.MODE_PRIVATE
					)
			);
		}
		catch(Exception e) {
			return false;
		}
		return true;
	}
	
	@Override
	public void write (String str) {
		try {
			// PrintWriter does not throw on write errors; it only records them, so a failed write
			// goes unnoticed here.
			mPrintWriter.print(str);
		}
		catch(Exception e) {
			
		}
	}
	
	@Override
	public void writeLine (String str) {
		try {
			mPrintWriter.println(str);
		}
		catch(Exception e) {
			
		}
	}

	@Override
	public void close() {
		try {
			// Only one side is closed per call: the reader if it is set, otherwise the writer;
			// clearing the field makes a repeated close a no-op.
			if (mBufferedReader != null) {
				mBufferedReader.close();
				mBufferedReader = null;
			}
			else if (mPrintWriter != null) {
				mPrintWriter.close();
				mPrintWriter = null;
			}
		}
		catch(Exception e) {
			
		}
	}

}
