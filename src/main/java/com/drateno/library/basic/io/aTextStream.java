/*
 * Abstract text stream that reads lines, splits them into fields, parses fields by index from the
 * most recently split line, writes text and closes. File-backed and memory-backed streams
 * implement it.
 */
package com.drateno.library.basic.io;

public abstract class aTextStream {
	
	public abstract String readLine ();

	public abstract String[] readCSVLine ();
	
	public abstract String[] readTSVLine ();
	
	public abstract String[] readDelimitedLine (String regex);
	
	public abstract String readToEnd();
	
	public abstract int getCount ();
	
	public abstract byte getByte (int index);
	
	public abstract short getShort (int index);
	
	public abstract int getInt (int index);
	
	public abstract float getFloat (int index);
	
	public abstract double getDouble (int index);
	
	public abstract String getString (int index);
	
	public abstract void write (String str);
	
	public abstract void writeLine (String str);
	
	public abstract void close();

}
