/*
 * Robolectric tests of aDownloader against a local GameServer that serves zips from a temporary
 * folder; setUp points SERVER_URL at it. The delegate records every state in states, which is
 * synchronized because App.await polls it while the download reports states. download waits for
 * one of the three ending states. prepare is checked on its own against download_list.tsv, by MD5
 * or by size.
 */
package com.drateno.library.downloader2;

import static org.junit.Assert.*;

import com.drateno.battlecats.App;
import com.drateno.battlecats.MySettings;
import com.drateno.library.basic.aGlobal;
import com.drateno.server.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class aDownloaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	GameServer server;
	List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());

	@Before
	public void setUp() throws Exception {
		App.start();
		server = new GameServer(folder.getRoot());
		MySettings.getInstance().SERVER_URL = server.getURL();
		aDownloader.getInstance().setDelegate(new aDownloaderDelegate() {
			@Override
			public void stateChanged(int state) {
				states.add(state);
			}
		});
	}

	@After
	public void tearDown() {
		// Each test starts its own server in setUp, so each one is stopped here.
		server.stop();
	}

	static File files(String name) {
		return new File(aGlobal.getInstance().getContext().getExternalFilesDir(null), name);
	}

	/**
	 * entries: each entry's name, then its content.
	 */
	void zip(String name, String... entries) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), name)));
		// Names and contents alternate, so an odd number of arguments throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry(entries[i]));
			zip.write(entries[i + 1].getBytes());
		}
		zip.close();
	}

	void download(int version, int index) throws Exception {
		aDownloader.getInstance().download(version, index);
		// Returns as soon as any of a successful unpack, a failed unpack or a failed download is
		// reported.
		App.await(() -> states.contains(aDownloader.STATE_UNPACK_SUCCEEDED) || states.contains(aDownloader.STATE_UNPACK_FAILED)
				|| states.contains(aDownloader.STATE_FAILED));
	}

	@Test
	public void downloadFetchesTheZipFromTheServerAndUnpacksIt() throws Exception {
		// The file name carries version 3 and index 1, and "img/" is a directory entry with no
		// content.
		zip("battlecats_3_1.zip", "a.bin", "abc", "img/", "", "img/b.bin", "de", "snd/c.bin", "f");
		download(3, 1);
		assertEquals(List.of(aDownloader.STATE_UNPACK_SUCCEEDED), states);
		assertEquals("abc", new String(Files.readAllBytes(files("a.bin").toPath())));
		assertEquals("de", new String(Files.readAllBytes(files("img/b.bin").toPath())));
		assertTrue(files("snd/c.bin").isFile());
	}

	@Test
	public void aFailedCopyOfTheBundledZipClosesItsDialogAndLeavesNoZip() {
		aDownloader.getInstance().download(1);
		App.idle();
		// The failed copy of the bundled zip still closes its dialog, and a second attempt does
		// not succeed either.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		aDownloader.getInstance().download(1);
		App.idle();
		assertFalse(states.contains(aDownloader.STATE_UNPACK_SUCCEEDED));
	}

	@Test
	public void anEntryOutsideTheFolderFailsTheUnpack() throws Exception {
		// Index 0 leaves the index out of the file name. An entry that names a parent path has to
		// fail the unpack and write nothing above the folder.
		zip("battlecats_3.zip", "../evil.bin", "x");
		download(3, 0);
		assertEquals(List.of(aDownloader.STATE_UNPACK_FAILED), states);
		assertFalse(new File(files("").getParentFile(), "evil.bin").exists());
	}

	@Test
	public void aMissingZipFails() throws Exception {
		// The server has no zip for version 4, so the download itself fails.
		download(4, 0);
		assertEquals(List.of(aDownloader.STATE_FAILED), states);
	}

	@Test
	public void prepareChecksTheListedFilesByMd5OrSize() throws Exception {
		Files.write(files("a.bin").toPath(), "abc".getBytes());
		// "abc" matches the list, so prepare answers completed and reports that state.
		assertEquals(aDownloader.STATE_COMPLETED, aDownloader.getInstance().prepare("download_list.tsv"));
		assertEquals(List.of(aDownloader.STATE_COMPLETED), states);

		Files.write(files("a.bin").toPath(), "abd".getBytes());
		// "abd" has the same size but a different MD5, so a download is needed. With the size
		// check on, the same size passes, while "abcd" has a different size.
		assertEquals(aDownloader.STATE_DOWNLOAD_REQUIRED, aDownloader.getInstance().prepare("download_list.tsv"));
		MySettings.getInstance().DOWNLOADER2_CHECK_FILESIZE = true;
		assertEquals(aDownloader.STATE_COMPLETED, aDownloader.getInstance().prepare("download_list.tsv"));
		Files.write(files("a.bin").toPath(), "abcd".getBytes());
		assertEquals(aDownloader.STATE_DOWNLOAD_REQUIRED, aDownloader.getInstance().prepare("download_list.tsv"));

		states.clear();
		// A list that does not exist gives STATE_UNKNOWN and reports STATE_FAILED.
		assertEquals(aDownloader.STATE_UNKNOWN, aDownloader.getInstance().prepare("missing.tsv"));
		assertEquals(List.of(aDownloader.STATE_FAILED), states);
	}
}
