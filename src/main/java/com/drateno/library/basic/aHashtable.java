/*
 * String-to-String map over Hashtable; null keys or values throw NullPointerException, and add
 * replaces existing keys.
 */
package com.drateno.library.basic;

import java.util.Hashtable;

public class aHashtable{
	public int getCount(){return _hash.size();}
	public void add(String key,String value){_hash.put(key,value);}
	public String getValue(String key){return _hash.get(key);}
	public boolean containsKey(String key){return _hash.containsKey(key);}
	Hashtable<String, String> _hash;
	
	public aHashtable(){_hash=new Hashtable<String, String>();}
}
