/*
 * Reads and writes typed values over in-memory byte arrays. openRead wraps a given array for
 * reading, and openWrite starts a growable buffer whose bytes getData returns. Multi-byte values
 * use the big-endian order of DataInputStream and DataOutputStream until setEndian picks an order.
 * After that they pass through one shared 8-byte ByteBuffer and byte array. While enableMD5 is on,
 * every write is also copied into a second buffer seeded with a key, so writeCheckSum can append a
 * digest and verifyMD5 can check one. Every method swallows exceptions and returns its zero, false
 * or null default.
 */
package com.drateno.library.basic.io;

import com.drateno.library.basic.aSettings;
import com.drateno.library.basic.aUtilityBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class aMemoryStream extends aStream {

	/**
	 * Byte-order codes for setEndian. NATIVE_ENDIAN also marks mEndian as not yet probed, and
	 * marks mCurrentEndian as using the stream classes' own order.
	 */
	public static final int BIG_ENDIAN = 0;
	public static final int LITTLE_ENDIAN = 1;
	public static final int NATIVE_ENDIAN = -1;

	protected DataInputStream mDataInputStream;

	private DataOutputStream mDataOutputStream;
	private ByteArrayOutputStream mByteArrayOutputStream;

	/**
	 * Copy of every written byte, prefixed with the key. It exists only between enableMD5 and
	 * writeCheckSum, and null means no digest is tracked.
	 */
	private DataOutputStream mDataOutputStreamMD5;
	private ByteArrayOutputStream mByteArrayOutputStreamMD5;

	/**
	 * Order chosen by setEndian. init resets it to NATIVE_ENDIAN, so setEndian must come after
	 * openRead or openWrite.
	 */
	private int mCurrentEndian;
	/**
	 * Scratch space shared by all non-native reads and writes: values are converted in mByteBuffer
	 * and moved through mByteArray, so calls on one instance must not overlap.
	 */
	private ByteBuffer mByteBuffer;
	private byte mByteArray[];
	private int mEndian = NATIVE_ENDIAN;

	/**
	 * Probes once and caches the answer in mEndian; later calls return at once because the
	 * NATIVE_ENDIAN sentinel is gone. The probe writes the int 1 and reads back its first byte,
	 * where 0 means the high byte came first.
	 */
	private void checkEndian() {
		if (mEndian != NATIVE_ENDIAN) {
			return;
		}
		mEndian = BIG_ENDIAN;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeInt(1);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
			int b = byteArrayInputStream.read();
			if (b == 0) {
				mEndian = BIG_ENDIAN;
			} else {
				mEndian = LITTLE_ENDIAN;
			}
			byteArrayInputStream.close();
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch (Exception e) {
		}
	}

	public int getEndian() {
		checkEndian();
		return mEndian;
	}

	/**
	 * Clears all streams, including any MD5 copy, and allocates fresh 8-byte scratch buffers, so
	 * each open starts in native order with no digest.
	 */
	private void init() {
		mDataInputStream = null;
		mByteArrayOutputStream = null;
		mDataOutputStream = null;
		mDataOutputStreamMD5 = null;
		mByteArrayOutputStreamMD5 = null;
		checkEndian();
		mCurrentEndian = NATIVE_ENDIAN;
		mByteBuffer = ByteBuffer.allocateDirect(8);
		mByteArray = new byte[8];
	}

	/**
	 * Only BIG_ENDIAN and LITTLE_ENDIAN change the buffer's order. Any other value still leaves
	 * the native path and keeps the buffer's current order, which is big-endian after init. Needs
	 * a prior open, since mByteBuffer is null until init runs.
	 */
	public void setEndian(int endian) {
		mCurrentEndian = endian;
		if (mCurrentEndian == BIG_ENDIAN) {
			mByteBuffer.order(ByteOrder.BIG_ENDIAN);
		} else if (mCurrentEndian == LITTLE_ENDIAN) {
			mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		}
	}

	public boolean openRead(byte[] data) {
		boolean result = false;
		try {
			init();
			mDataInputStream = new DataInputStream(new ByteArrayInputStream(data));
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public byte readByte() {
		byte result = 0;
		try {
			result = mDataInputStream.readByte();
		} catch (Exception e) {
		}
		return result;
	}

	public boolean readBoolean() {
		boolean result = false;
		try {
			result = mDataInputStream.readBoolean();
		} catch (Exception e) {
		}
		return result;
	}

	public short readShort() {
		short result = 0;
		try {
			if (mCurrentEndian == NATIVE_ENDIAN) {
				result = mDataInputStream.readShort();
			} else {
				// The relative put needs position 0, set through the Buffer cast; the absolute
				// getShort at index 0 then ignores the position the put advanced.
				mDataInputStream.readFully(mByteArray, 0, 2);
				((Buffer) mByteBuffer).position(0);
				mByteBuffer.put(mByteArray, 0, 2);
				result = mByteBuffer.getShort(0);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public int readInt() {
		int result = 0;
		try {
			if (mCurrentEndian == NATIVE_ENDIAN) {
				result = mDataInputStream.readInt();
			} else {
				mDataInputStream.readFully(mByteArray, 0, 4);
				((Buffer) mByteBuffer).position(0);
				mByteBuffer.put(mByteArray, 0, 4);
				result = mByteBuffer.getInt(0);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Decodes the most significant 7-bit group first, stopping at the first byte without the 0x80
	 * flag or after four bytes. Example: bytes 0x81 0x00 give 1, then 1 << 7 | 0 = 128. A read
	 * failure returns 0, not the partial value.
	 */
	public int readVariableLengthInt() {
		int result = 0;
		int c = 0;
		// up to 4 groups of 7 bits, high bit set means another byte follows
		while (c < 4) {
			result <<= 7;
			try {
				int b = mDataInputStream.readUnsignedByte();
				result |= (b & 0x7f);
				if ((b & 0x80) != 0) {
					c += 1;
				} else {
					break;
				}
			} catch (Exception e) {
				result = 0;
				break;
			}
		}
		return result;
	}

	public float readFloat() {
		float result = 0;
		try {
			if (mCurrentEndian == NATIVE_ENDIAN) {
				result = mDataInputStream.readFloat();
			} else {
				mDataInputStream.readFully(mByteArray, 0, 4);
				((Buffer) mByteBuffer).position(0);
				mByteBuffer.put(mByteArray, 0, 4);
				result = mByteBuffer.getFloat(0);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public double readDouble() {
		double result = 0;
		try {
			if (mCurrentEndian == NATIVE_ENDIAN) {
				result = mDataInputStream.readDouble();
			} else {
				mDataInputStream.readFully(mByteArray, 0, 8);
				((Buffer) mByteBuffer).position(0);
				mByteBuffer.put(mByteArray, 0, 8);
				result = mByteBuffer.getDouble(0);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public long readLong() {
		long result = 0;
		try {
			if (mCurrentEndian == NATIVE_ENDIAN) {
				result = mDataInputStream.readLong();
			} else {
				mDataInputStream.readFully(mByteArray, 0, 8);
				((Buffer) mByteBuffer).position(0);
				mByteBuffer.put(mByteArray, 0, 8);
				result = mByteBuffer.getLong(0);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Reads an int length in the current byte order, then that many bytes decoded with the
	 * platform charset. Length 0 gives an empty string, and any failure gives null.
	 */
	public String readString() {
		String result = null;
		try {
			int size = this.readInt();
			if (size == 0) {
				result = "";
			} else {
				byte[] buffer = new byte[size];
				mDataInputStream.readFully(buffer);
				result = new String(buffer);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public void skip(int n) {
		try {
			mDataInputStream.skip(n);
		} catch (Exception e) {
		}
	}

	/**
	 * init also drops any read stream and MD5 copy, so enableMD5 must be called after this.
	 */
	public boolean openWrite() {
		boolean result = false;
		try {
			init();
			mByteArrayOutputStream = new ByteArrayOutputStream();
			mDataOutputStream = new DataOutputStream(mByteArrayOutputStream);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public void write(byte b) {
		try {
			mDataOutputStream.writeByte(b);
			if (mDataOutputStreamMD5 != null) {
				mDataOutputStreamMD5.writeByte(b);
			}
		} catch (Exception e) {
		}
	}

	public void write(boolean b) {
		try {
			mDataOutputStream.writeBoolean(b);
			if (mDataOutputStreamMD5 != null) {
				mDataOutputStreamMD5.writeBoolean(b);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * putShort at absolute index 0 leaves the position alone, so the position is reset before the
	 * relative get copies the two ordered bytes into mByteArray for both streams.
	 */
	public void write(short v) {
		try {
			if (mCurrentEndian == NATIVE_ENDIAN) {
				mDataOutputStream.writeShort(v);
				if (mDataOutputStreamMD5 != null) {
					mDataOutputStreamMD5.writeShort(v);
				}
			} else {
				mByteBuffer.putShort(0, v);
				((Buffer) mByteBuffer).position(0);
				mByteBuffer.get(mByteArray, 0, 2);
				mDataOutputStream.write(mByteArray, 0, 2);
				if (mDataOutputStreamMD5 != null) {
					mDataOutputStreamMD5.write(mByteArray, 0, 2);
				}
			}
		} catch (Exception e) {
		}
	}

	public void write(int v) {
		try {
			if (mCurrentEndian == NATIVE_ENDIAN) {
				mDataOutputStream.writeInt(v);
				if (mDataOutputStreamMD5 != null) {
					mDataOutputStreamMD5.writeInt(v);
				}
			} else {
				mByteBuffer.putInt(0, v);
				((Buffer) mByteBuffer).position(0);
				mByteBuffer.get(mByteArray, 0, 4);
				mDataOutputStream.write(mByteArray, 0, 4);
				if (mDataOutputStreamMD5 != null) {
					mDataOutputStreamMD5.write(mByteArray, 0, 4);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Packs 7-bit groups into an int, one per byte, then writes the highest byte first. Groups
	 * therefore leave most significant first, with 0x80 on every byte but the last, matching
	 * readVariableLengthInt. Each group's 0x8000 flag lands one byte up, in the next group's slot.
	 * Example: 128 gives 0x8000 | (1 << 8) = 0x8100, size 2, bytes 0x81 0x00.
	 */
	public void writeVariableLengthInt(int value) {
		int result = 0;
		int c = 0;
		while (value >= 128) {
			result |= (((value & 0x7f) | 0x8000) << (8 * c));
			c += 1;
			value >>= 7;
		}
		result |= (value << (8 * c));
		int size = c + 1;
		c = 0;
		while (c < size) {
			try {
				mDataOutputStream.write((byte) ((result >> 8 * (size - c - 1)) & 0xFF));
				if (mDataOutputStreamMD5 != null) {
					mDataOutputStreamMD5.write((byte) ((result >> 8 * (size - c - 1)) & 0xFF));
				}
				c++;
			} catch (Exception e) {
				break;
			}
		}
	}


	public void write(float v) {
		try {
			if (mCurrentEndian == NATIVE_ENDIAN) {
				mDataOutputStream.writeFloat(v);
				if (mDataOutputStreamMD5 != null) {
					mDataOutputStreamMD5.writeFloat(v);
				}
			} else {
				mByteBuffer.putFloat(0, v);
				((Buffer) mByteBuffer).position(0);
				mByteBuffer.get(mByteArray, 0, 4);
				mDataOutputStream.write(mByteArray, 0, 4);
				if (mDataOutputStreamMD5 != null) {
					mDataOutputStreamMD5.write(mByteArray, 0, 4);
				}
			}
		} catch (Exception e) {
		}
	}

	public void write(double v) {
		try {
			if (mCurrentEndian == NATIVE_ENDIAN) {
				mDataOutputStream.writeDouble(v);
				if (mDataOutputStreamMD5 != null) {
					mDataOutputStreamMD5.writeDouble(v);
				}
			} else {
				mByteBuffer.putDouble(0, v);
				((Buffer) mByteBuffer).position(0);
				mByteBuffer.get(mByteArray, 0, 8);
				mDataOutputStream.write(mByteArray, 0, 8);
				if (mDataOutputStreamMD5 != null) {
					mDataOutputStreamMD5.write(mByteArray, 0, 8);
				}
			}
		} catch (Exception e) {
		}
	}

	public void write(long v) {
		try {
			if (mCurrentEndian == NATIVE_ENDIAN) {
				mDataOutputStream.writeLong(v);
				if (mDataOutputStreamMD5 != null) {
					mDataOutputStreamMD5.writeLong(v);
				}
			} else {
				mByteBuffer.putLong(0, v);
				((Buffer) mByteBuffer).position(0);
				mByteBuffer.get(mByteArray, 0, 8);
				mDataOutputStream.write(mByteArray, 0, 8);
				if (mDataOutputStreamMD5 != null) {
					mDataOutputStreamMD5.write(mByteArray, 0, 8);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The length prefix goes through write(int), so it follows the current byte order and is
	 * copied into the digest along with the bytes. Encoding uses the platform charset to match
	 * readString.
	 */
	public void write(String s) {
		try {
			byte[] buffer = s.getBytes();
			this.write(buffer.length);
			mDataOutputStream.write(buffer);
			if (mDataOutputStreamMD5 != null) {
				mDataOutputStreamMD5.write(buffer);
			}
		} catch (Exception e) {
		}
	}

	public void enableMD5() {
		this.enableMD5(aSettings.getInstance().PROJECT_NAME);
	}

	/**
	 * Must follow openRead or openWrite, whose init clears the copy. The key bytes go in before
	 * any payload, so the digest covers the key plus the data on both the write and verify sides;
	 * a null key falls back to the PROJECT_NAME setting.
	 */
	public void enableMD5(String key) {
		try {
			mByteArrayOutputStreamMD5 = new ByteArrayOutputStream();
			mDataOutputStreamMD5 = new DataOutputStream(mByteArrayOutputStreamMD5);
			if (key == null) {
				mDataOutputStreamMD5.write(aSettings.getInstance().PROJECT_NAME.getBytes());
			} else {
				mDataOutputStreamMD5.write(key.getBytes());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Drains the rest of the input, then reopens the stream over those same bytes, so later reads
	 * start where this call began, trailer included. All but the last 32 bytes are appended to the
	 * key-seeded copy and hashed, and the hash must equal the trailing 32 characters. Without
	 * enableMD5, or with fewer than 32 bytes left, it returns false.
	 */
	public boolean verifyMD5() {
		boolean result = false;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = mDataInputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			byte[] data = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			mDataInputStream.close();
			mDataInputStream = new DataInputStream(new ByteArrayInputStream(data));
			// the last 32 bytes hold the MD5 hex digest of key + payload
			if (data.length >= 32) {
				mByteArrayOutputStreamMD5.write(data, 0, data.length - 32);
				String md5 = aUtilityBase.md5(mByteArrayOutputStreamMD5.toByteArray(), mByteArrayOutputStreamMD5.size());
				String md52 = new String(data, data.length - 32, 32);
				result = md5.equals(md52);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Appends the digest of the key plus everything written since enableMD5 to the main output
	 * only, then drops the copy. A second call, including the one in close, writes nothing.
	 */
	public void writeCheckSum() {
		try {
			if (mDataOutputStreamMD5 != null) {
				String md5 = aUtilityBase.md5(mByteArrayOutputStreamMD5.toByteArray(), mByteArrayOutputStreamMD5.size());
				mDataOutputStream.write(md5.getBytes());
				mDataOutputStreamMD5.close();
				mDataOutputStreamMD5 = null;
				mByteArrayOutputStreamMD5 = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns a copy of the bytes written so far; call it after writeCheckSum and before close,
	 * which nulls the buffer.
	 */
	public byte[] getData() {
		return mByteArrayOutputStream.toByteArray();
	}

	/**
	 * Writes any pending checksum first, then closes whichever side is open; the input side is
	 * chosen if both are set.
	 */
	public void close() {
		try {
			this.writeCheckSum();
			if (mDataInputStream != null) {
				mDataInputStream.close();
				mDataInputStream = null;
			} else if (mDataOutputStream != null) {
				mDataOutputStream.close();
				mDataOutputStream = null;
				mByteArrayOutputStream = null;
			}
		} catch (Exception e) {
		}
	}

}
