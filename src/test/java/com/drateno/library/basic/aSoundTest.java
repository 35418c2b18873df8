/*
 * Robolectric tests of aSound, which plays background music through a MediaPlayer and sound
 * effects through a SoundPool, scales each sound's volume by a master volume, and follows pause,
 * resume and mute. setUp gives the sound indices their attributes before initResource: index 0 is
 * looping music, 1 a one-shot effect and 2 a looping effect. The music tests first register
 * MediaInfo with Robolectric's ShadowMediaPlayer, which otherwise knows no media for a data
 * source. loadFromDownloads swaps in a resource manager that other test classes also use.
 */
package com.drateno.library.basic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.drateno.battlecats.App;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class aSoundTest {

	aSound sound;

	@Before
	public void setUp() {
		App.start();
		sound = aSound.getInstance();
		// The array position is the sound index, and the 3 matches the array's length.
		sound.setAttributes(new int[]{aSound.IS_BGM | aSound.IS_LOOP, aSound.IS_SE, aSound.IS_SE | aSound.IS_LOOP}, 3);
		sound.initResource();
	}

	/**
	 * Where the downloaded data keeps sound n.
	 */
	static String path(int n) {
		// The tests pass this same path to the MediaPlayer and SoundPool shadows, so it has to
		// match the file aSound opens for that index.
		return new File(aGlobal.getInstance().getContext().getExternalFilesDir(null), aString.format("snd%03d.ogg", n)).getAbsolutePath();
	}

	/**
	 * Registers a resource manager whose load opens files from the download folder, as one for an
	 * older downloader's data does.
	 */
	static void loadFromDownloads() {
		// The current manager is captured before setInstance replaces it, so the three id lookups
		// still go to it and only load changes.
		final aResourceManager app = aResourceManager.getInstance();
		aResourceManager.setInstance(new aResourceManager() {
			@Override
			public int getDrawable(String str) {
				return app.getDrawable(str);
			}

			@Override
			public int getRaw(String str) {
				return app.getRaw(str);
			}

			@Override
			public int getString(String str) {
				return app.getString(str);
			}

			@Override
			public AssetFileDescriptor load(String filename) {
				try {
					File file = new File(aGlobal.getInstance().getContext().getExternalFilesDir(null), filename);
					// Offset 0 and the file's length make the descriptor cover the whole file.
					return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
				} catch (Exception e) {
					// A missing or unreadable file gives null rather than an exception.
					return null;
				}
			}
		});
	}

	static aPlayOption volume(int volume) {
		aPlayOption option = new aPlayOption();
		option.setVolume(volume);
		return option;
	}

	@Test
	public void loopingBgmPlaysPausesResumesAndMutes() {
		// MediaInfo(1000, 0) describes a 1000 ms track with no preparation delay, so play can
		// start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(0)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		sound.play(0, volume(50));
		ShadowMediaPlayer player = shadowOf(sound.mMediaPlayer);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(sound.mMediaPlayer.isLooping());
		assertEquals(0.5f, player.getLeftVolume(), 0.001f);
		sound.setBGMMasterVolume(80);
		// Volume 50 gives 0.5, and a music master volume of 80 scales it on the running player to
		// 0.5 × 0.8 = 0.4.
		assertEquals(0.4f, player.getLeftVolume(), 0.001f);

		sound.pause();
		// Pause leaves the shadow STOPPED, and resume then has to start it again at the same 0.4
		// volume.
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
		sound.resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound.mMediaPlayer).getState());
		assertEquals(0.4f, shadowOf(sound.mMediaPlayer).getLeftVolume(), 0.001f);

		sound.muteBGM(true);
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(sound.mMediaPlayer).getState());
		sound.muteBGM(false);
		sound.stop(aSound.STOP_BGM);
		// Stopping the music releases the player and clears the field.
		assertNull(sound.mMediaPlayer);
		assertFalse(sound.isPlaying(0));

		// While the application is inactive, play only prepares the player and does not start it.
		aApplicationBase.getInstance().setActive(false);
		sound.play(0);
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(sound.mMediaPlayer).getState());
	}

	@Test
	public void loadedSoundEffectsPlayAtTheirVolumesUnlessMuted() {
		sound.load(1);
		sound.load(2);
		assertTrue(sound.isLoaded(1));
		ShadowSoundPool pool = shadowOf(sound.mSoundPool);
		sound.setSEMasterVolume(50);
		sound.play(1, volume(50));
		// An effect master volume of 50 and a play volume of 50 give 0.5 × 0.5 = 0.25.
		assertEquals(0.25f, pool.getPathPlaybacks(path(1)).get(0).leftVolume, 0.001f);
		sound.play(2);
		assertTrue(sound.isPlaying(2));
		sound.stop(2);
		assertFalse(sound.isPlaying(2));

		// Clearing the record lets wasPathPlayed see only the plays made after muting.
		pool.clearPlayed();
		sound.muteSE(true);
		sound.play(1);
		assertFalse(pool.wasPathPlayed(path(1)));
		sound.unload(1);
		assertFalse(sound.isLoaded(1));
	}

	@Test
	public void bgmFromTheOlderDownloaderPlaysWithTheSecondEnabled() throws Exception {
		// A one-byte file is enough for the descriptor to open, because no real audio is decoded.
		Files.write(new File(path(0)).toPath(), new byte[]{1});
		loadFromDownloads();
		aSettings.getInstance().DOWNLOADER_SOUND = true;
		// The instance is created again after DOWNLOADER_SOUND is set.
		aSound.createInstance();
		sound = aSound.getInstance();
		sound.setAttributes(new int[]{aSound.IS_BGM}, 1);
		// A provider answers every data source, because this source comes from a file descriptor
		// and not from a registered path.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		sound.play(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound.mMediaPlayer).getState());
	}
}
