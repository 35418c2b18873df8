/*
 * Wraps a StringBuffer so strings can be appended and read back through toString(); passing null
 * to the String constructor throws NullPointerException from StringBuffer.
 */
package com.drateno.library.basic;

public class aStringBuffer {

	StringBuffer _buf;

	public aStringBuffer() {
		_buf = new StringBuffer();
	}

	public aStringBuffer(String str) {
		_buf = new StringBuffer(str);
	}

	public void append(String str) {
		_buf.append(str);
	}

	public String toString() {
		return _buf.toString();
	}
}
