/*
 * Round-trip tests of the stream classes, where writeAll and readAll must list values in the same
 * order and with the same types. They cover file and memory streams with their MD5 digests,
 * variable-length ints cut off at the end, text line splitting, and aFile's copy, rename and
 * remove.
 */
package com.drateno.library.basic.io;

import static org.junit.Assert.*;

import android.content.Context;

import com.drateno.battlecats.App;
import com.drateno.library.basic.aGlobal;

import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class aStreamTest {

	@Before
	public void setUp() {
		App.start();
	}

	static void writeAll(aStream s) {
		s.write((byte) -5);
		s.write(true);
		s.write((short) -300);
		s.write(123456789);
		s.writeVariableLengthInt(300);
		s.writeVariableLengthInt(20000);
		// (1 << 28) − 1 fills four 7-bit groups, the largest value 28 bits can hold.
		s.writeVariableLengthInt((1 << 28) - 1);
		s.write(1.5f);
		s.write(-2.25);
		s.write(1L << 40);
		s.write("猫缶");
		s.write("");
	}

	static void readAll(aStream s) {
		assertEquals(-5, s.readByte());
		assertTrue(s.readBoolean());
		assertEquals(-300, s.readShort());
		assertEquals(123456789, s.readInt());
		assertEquals(300, s.readVariableLengthInt());
		assertEquals(20000, s.readVariableLengthInt());
		assertEquals((1 << 28) - 1, s.readVariableLengthInt());
		assertEquals(1.5f, s.readFloat(), 0);
		assertEquals(-2.25, s.readDouble(), 0);
		assertEquals(1L << 40, s.readLong());
		assertEquals("猫缶", s.readString());
		assertEquals("", s.readString());
	}

	@Test
	public void fileStreamEntriesRoundTripWithTheirDigest() {
		aFileStream out = new aFileStream();
		out.openWrite("entry");
		// The digest is switched on right after opening, so it covers everything written.
		out.enableMD5();
		writeAll(out);
		out.close();
		assertTrue(aFileStream.isExists("entry"));

		aFileStream in = new aFileStream();
		assertTrue(in.openRead("entry"));
		in.enableMD5();
		assertTrue(in.verifyMD5());
		readAll(in);
		in.close();

		assertNotNull(aFileStream.getHash("entry"));
		assertTrue(aFileStream.remove("entry"));
		assertFalse(aFileStream.remove("entry"));
		assertFalse(new aFileStream().openRead("entry"));
	}

	@Test
	public void memoryStreamsRoundTripInEitherOrderAndCheckTheirDigest() {
		aMemoryStream out = new aMemoryStream();
		out.openWrite();
		out.setEndian(aMemoryStream.LITTLE_ENDIAN);
		out.write(1);
		out.writeVariableLengthInt(300);
		out.enableMD5("key");
		writeAll(out);
		out.writeCheckSum();
		byte[] data = out.getData();
		out.close();
		// Little-endian int 1 is 1,0,0,0. 300 is 2 × 128 + 44, written high group first as 0x80|2
		// = 0x82 and then 44 = 0x2C.
		assertArrayEquals(new byte[]{1, 0, 0, 0, (byte) 0x82, 0x2C}, java.util.Arrays.copyOf(data, 6));

		aMemoryStream in = new aMemoryStream();
		in.openRead(data);
		in.setEndian(aMemoryStream.LITTLE_ENDIAN);
		assertEquals(1, in.readInt());
		assertEquals(300, in.readVariableLengthInt());
		// The digest starts here, after the six header bytes, which matches where the writer
		// enabled it.
		in.enableMD5("key");
		assertTrue(in.verifyMD5());
		readAll(in);

		// Byte 10 lies past the six skipped bytes and inside the digested data, so flipping one
		// bit must fail the check.
		data[10] ^= 1;
		in.openRead(data);
		in.skip(6);
		in.enableMD5("key");
		assertFalse(in.verifyMD5());
	}

	@Test
	public void aVariableLengthIntAtTheEndReadsAsZero() {
		aFileStream file = new aFileStream();
		// 0x82 sets the continuation bit but no byte follows it, and both streams give 0.
		file.dependentOpenRead(new java.io.ByteArrayInputStream(new byte[]{(byte) 0x82}));
		assertEquals(0, file.readVariableLengthInt());
		aMemoryStream memory = new aMemoryStream();
		memory.openRead(new byte[]{(byte) 0x82});
		assertEquals(0, memory.readVariableLengthInt());
	}

	@Test
	public void textMemoryStreamsSplitLines() {
		aTextMemoryStream ms = new aTextMemoryStream();
		ms.openRead("3,a,,-7\nx\ty\nrest\nof it");
		// "3,a,,-7" splits into 4 fields, and the empty one reads as "".
		assertEquals(4, ms.readCSVLine().length);
		assertEquals(3, ms.getInt(0));
		assertEquals("", ms.getString(2));
		assertEquals(-7, ms.getShort(3));
		assertEquals("y", ms.readTSVLine()[1]);
		// readToEnd keeps the newline in the remaining text, and after it readCSVLine gives null.
		assertEquals("rest\nof it", ms.readToEnd());
		assertNull(ms.readCSVLine());
	}

	@Test
	public void filesAreCopiedRenamedAndRemoved() throws Exception {
		// The file is written with openFileOutput, which is where aFile finds these bare names in
		// this test.
		OutputStream os = aGlobal.getInstance().getContext().openFileOutput("a.txt", Context.MODE_PRIVATE);
		os.write("12345".getBytes());
		os.close();
		assertTrue(aFile.copy("a.txt", "b.txt"));
		assertTrue(aFile.rename("b.txt", "c.txt"));
		assertFalse(aFile.isExists("b.txt"));
		assertEquals(5, aFile.getFileSize("c.txt"));
		assertTrue(aFile.remove("c.txt"));
		assertFalse(aFile.isExists("c.txt"));
		// Copying a source that does not exist returns false.
		assertFalse(aFile.copy("missing.txt", "d.txt"));
	}
}
