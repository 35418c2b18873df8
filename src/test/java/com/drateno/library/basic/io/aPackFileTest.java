/*
 * Robolectric tests of aPackFile and of the text stream that falls back to the app's assets when
 * no pack holds a name. aPackFile finds a downloaded file's bytes inside a pack through an
 * encrypted list of names, offsets and lengths. pack writes both halves into the external files
 * folder for a later addFile call, and aTextureModelTest uses it too.
 */
package com.drateno.library.basic.io;

import static org.junit.Assert.*;

import com.drateno.battlecats.App;
import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aUtility;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class aPackFileTest {

	static File files(String name) {
		return new File(aGlobal.getInstance().getContext().getExternalFilesDir(null), name);
	}

	/**
	 * A downloaded pack and its encrypted list, as the downloads bring them.
	 */
	public static void pack(String list, String pack, String csv, byte[] data) throws Exception {
		// The list is encrypted with encrypt2 under the MD5 of "pack". Its text is a count line,
		// then one name,offset,length line per entry.
		Files.write(files(list).toPath(), aUtility.encrypt2(aUtility.md5("pack"), csv.getBytes()));
		Files.write(files(pack).toPath(), data);
	}

	@Test
	public void listedFilesAreReadFromTheirPack() throws Exception {
		App.start();
		pack("one.list", "one.jpg", "2\nhello.txt,6,11\nxyz.txt,17,3\n", "HEADERhello worldXYZ".getBytes());
		pack("two.list", "two.jpg", "1\nhello.txt,0,3\n", "abc".getBytes());
		aPackFile.getInstance().addFile("one.list", "one.pack");
		aPackFile.getInstance().addFile("two.list", "two.pack");
		// hello.txt is at offset 6, length 11, of "HEADERhello worldXYZ". The second pack also
		// lists it, but the pack added first wins.
		assertEquals("hello world", new String(aPackFile.getInstance().getDataFromDownloadData("hello.txt")));
		assertEquals("XYZ", new String(aPackFile.getInstance().getDataFromDownloadData("xyz.txt")));
		assertNull(aPackFile.getInstance().getDataFromDownloadData("none.txt"));
		// getHash gives the MD5 of the entry's bytes.
		assertEquals(aUtility.md5("hello world"), aResourceFileStream.getHash("hello.txt"));
	}

	@Test
	public void textResourcesComeFromTheAssetsWhenNoPackHasThem() throws Exception {
		App.start();
		com.drateno.battlecats.aResourceTextFileStream2 stream = new com.drateno.battlecats.aResourceTextFileStream2();
		assertTrue(stream.openRead("download_list.tsv"));
		stream.readTSVLine();
		assertEquals("download.zip", stream.getString(0));
		assertEquals(0, stream.getInt(1));
		stream.close();
		assertFalse(new com.drateno.battlecats.aResourceTextFileStream2().openRead("missing.tsv"));
		byte[] asset = aGlobal.getInstance().getContext().getAssets().open("server_data.json").readAllBytes();
		// For an asset, the hash is the MD5 of the whole file.
		assertEquals(aUtility.md5(asset, asset.length), aResourceFileStream.getHash("server_data.json"));
	}
}
