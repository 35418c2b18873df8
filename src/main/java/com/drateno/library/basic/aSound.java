/*
 * Plays background music through one MediaPlayer and sound effects through a SoundPool, for a
 * numbered table of sounds whose attribute bits mark each as BGM, SE and/or looping.
 * setAttributes() must run first to size the per-sound arrays, initResource() then creates the
 * pool, and an SE must be loaded by load() before play() will sound it. Sound data comes from one
 * of three sources chosen by aSettings: a downloaded file named snd%03d.ogg in external storage, a
 * raw resource id, or an asset descriptor from aResourceManager. Looping sounds are marked in
 * mPlayingFlag so resume() can restart them after pause().
 */
package com.drateno.library.basic;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.IOException;

public class aSound {

	/**
	 * Attribute bits combine with OR; for example IS_SE | IS_LOOP = 6 marks a looping effect.
	 */
	public static final int IS_BGM = 1;
	public static final int IS_SE = 2;
	public static final int IS_LOOP = 4;
	/**
	 * Negative codes passed to stop() in place of a sound number.
	 */
	public static final int STOP_BGM = -1;
	public static final int STOP_SE = -2;
	public static final int STOP_ALL = -4;

	static aSound sInstance;

	MediaPlayer mMediaPlayer;
	SoundPool mSoundPool;
	int mN;
	int[] mResourceID;
	int[] mSESoundID;
	int[] mSEStreamID;
	/**
	 * Set when a looping sound is played and cleared by stop(); resume() replays the entries that
	 * are set.
	 */
	boolean[] mPlayingFlag; /* ループ音のORフラグ */
	int[] mAttributes;
	/**
	 * Volumes are percents; the gain is master * volume / 10000, so 80 and 50 give 0.4.
	 */
	int mSEMasterVolume = 100;
	int mBGMMasterVolume = 100;
	int mBGMVolume = 100;
	int[] mSEVolume;
	boolean mMuteBGM;
	boolean mMuteSE;
	boolean[] mSELoadedFlag;

	public static void createInstance() {
		sInstance = new aSound();
	}

	public static aSound getInstance() {
		return sInstance;
	}

	aSound() {
	}

	/**
	 * Keeps the caller's array itself, so setAttribute() and later writes to that array affect
	 * both. Raw ids are looked up by the names snd000, snd001 and so on; with DOWNLOADER_SOUND
	 * set, mResourceID stays null.
	 */
	public void setAttributes(int[] atrs, int n) {
		mN = n;
		mAttributes = atrs;
		mSESoundID = new int[n];
		mSEStreamID = new int[n];
		mPlayingFlag = new boolean[n];
		mSELoadedFlag = new boolean[n];
		mSEVolume = new int[n];

		// リソースのロードを行わない場合は最初にリソースをロードする
		if (!aSettings.getInstance().DOWNLOADER_SOUND) {
			mResourceID = new int[n];
		}

		for (int i = 0; i < n; ++i) {
			// リソースのロードを行わない場合は最初にリソースをロードする
			if (!aSettings.getInstance().DOWNLOADER_SOUND) {
				mResourceID[i] = aResourceManager.getInstance()
						.getRaw(aString.format("snd%03d", i));
			}
			// SE音量リストの初期化
			mSEVolume[i] = 100;
		}
	}

	public void initResource() {
		// The pool allows as many simultaneous streams as there are sounds.
		mSoundPool = new SoundPool(mN, AudioManager.STREAM_MUSIC, 0);
	}

	public void release() {
	}

	public void releaseResource() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	/**
	 * Ignores sounds without IS_SE and those already loaded. The downloaded file is used only when
	 * DOWNLOADER2_ENABLE is set and the stored id is -1, which needs mResourceID and so needs
	 * DOWNLOADER_SOUND off. Any exception is swallowed, leaving the sound not loaded.
	 */
	public void load(int number) {
		try {
			if ((mAttributes[number] & IS_SE) == 0) {
				return;
			}
			if (mSELoadedFlag[number]) {
				return;
			}

			if (aSettings.getInstance().DOWNLOADER2_ENABLE
					&& mResourceID != null && mResourceID[number] == -1) {
				// ダウンローダー使用
				File file = new File(aGlobal.getInstance().getContext()
						.getExternalFilesDir(null).getAbsolutePath()
						+ File.separator
						+ aString.format("snd%03d.ogg", number));
				mSESoundID[number] = mSoundPool.load(file.getAbsolutePath(), 1);
			} else if (!aSettings.getInstance().DOWNLOADER_SOUND) {
				// リソースからロード
				mSESoundID[number] = mSoundPool.load(aGlobal._global._context,
						mResourceID[number], 1);
			} else {
				// アセットからロード
				AssetFileDescriptor fd = aResourceManager.getInstance().load(
						aString.format("snd%03d.ogg", number));
				if (fd == null) {
					// 音が見つからない場合は即時リターン
					return;
				}
				mSESoundID[number] = mSoundPool.load(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength(), 1);
				fd.close();
			}
			// SoundPool.load returns 0 on failure, so only a nonzero id marks the sound loaded.
			if (mSESoundID[number] != 0) {
				mSELoadedFlag[number] = true;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Clears the loaded flag and stream id for any number, but frees pool memory only for a loaded
	 * SE.
	 */
	public void unload(int number) {
		if ((mAttributes[number] & IS_SE) != 0) {
			if (mSELoadedFlag[number]) {
				if (mSoundPool != null) {
					mSoundPool.unload(mSESoundID[number]);
				}
			}
		}
		mSELoadedFlag[number] = false;
		mSEStreamID[number] = 0;
	}

	/**
	 * The BGM branch wins when both bits are set. Stopping the current BGM first releases its
	 * player, so only one BGM plays at a time. With is_resume the stored volume is kept.
	 */
	void play(int number, aPlayOption opt, boolean is_resume) {
		try {
			if ((mAttributes[number] & IS_BGM) != 0 && !mMuteBGM) {
				stop(STOP_BGM);
				if (!is_resume) {
					// 復帰の場合は音量を変更しない
					if (opt == null) {
						mBGMVolume = 100;
					} else {
						mBGMVolume = opt.getVolume();
					}
				}
				if (aSettings.getInstance().DOWNLOADER2_ENABLE
						&& mResourceID != null && mResourceID[number] == -1) {
					// ダウンローダー使用
					File file = new File(aGlobal.getInstance().getContext()
							.getExternalFilesDir(null).getAbsolutePath()
							+ File.separator
							+ aString.format("snd%03d.ogg", number));
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setDataSource(file.getAbsolutePath());
					mMediaPlayer.prepare();
				} else if (!aSettings.getInstance().DOWNLOADER_SOUND) {
					// リソースからロード
					mMediaPlayer = MediaPlayer.create(aGlobal._global._context,
							mResourceID[number]);
				} else {
					// アセットからロード
					AssetFileDescriptor fd = aResourceManager.getInstance()
							.load(aString.format("snd%03d.ogg", number));
					if (fd == null) {
						// 音が見つからない場合は即時リターン
						return;
					}
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setDataSource(fd.getFileDescriptor(),
							fd.getStartOffset(), fd.getLength());
					fd.close();
					mMediaPlayer.prepare();
				}
				mMediaPlayer
						.setLooping((mAttributes[number] & IS_LOOP) != 0 ? true
								: false);
				mMediaPlayer.setVolume(mBGMMasterVolume * mBGMVolume
						/ 10000.0f, mBGMMasterVolume
						* mBGMVolume / 10000.0f);
				// In the background the player is prepared but not started.
				if (aApplicationBase.getInstance().isActive()) {
					mMediaPlayer.start();
				}
			} else if ((mAttributes[number] & IS_SE) != 0 && !mMuteSE) {
				if (!mSELoadedFlag[number]) {
					return;
				}
				// Stops this sound's previous stream so each SE has at most one stream.
				if (mSEStreamID[number] != 0) {
					mSoundPool.stop(mSEStreamID[number]);
				}
				if (!is_resume) {
					// 復帰の場合は音量を変更しない
					if (opt == null) {
						mSEVolume[number] = 100;
					} else {
						mSEVolume[number] = opt.getVolume();
					}
				}
				// A loop count of -1 repeats forever; priority 1, normal rate.
				if (aApplicationBase.getInstance().isActive()) {
					// 背景時にSEを鳴らさない
					mSEStreamID[number] = mSoundPool.play(
							mSESoundID[number],
							mSEMasterVolume * mSEVolume[number]
									/ 10000.0f,
							mSEMasterVolume * mSEVolume[number]
									/ 10000.0f, 1,
							(mAttributes[number] & IS_LOOP) == 0 ? 0 : -1,
							1.0f);
				}
			}
			// Set even when muted or in the background, so a looping sound requested then is
			// replayed by resume().
			if ((mAttributes[number] & IS_LOOP) != 0) {
				mPlayingFlag[number] = true;
			}
		} catch (Exception ex) {
			// Only preparing a BGM throws IOException: the unprepared player is not kept.
			if (ex instanceof IOException && mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	public void play(int number) {
		play(number, null, false);
	}

	public void play(int number, aPlayOption opt) {
		play(number, opt, false);
	}

	/**
	 * A BGM stop releases the player and clears the flags of every BGM. An SE flag is cleared only
	 * when its stream id is nonzero, and the stored id is not reset.
	 */
	public void stop(int number) {
		if (number == STOP_BGM || number == STOP_ALL
				|| (number >= 0 && (mAttributes[number] & IS_BGM) != 0)) {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			for (int i = 0; i < mN; ++i) {
				if ((mAttributes[i] & IS_BGM) != 0) {
					mPlayingFlag[i] = false;
				}
			}
		}
		if (number == STOP_SE || number == STOP_ALL) {
			for (int i = 0; i < mN; ++i) {
				if ((mAttributes[i] & IS_SE) != 0 && mSELoadedFlag[i]) {
					if (mSEStreamID[i] != 0) {
						mSoundPool.stop(mSEStreamID[i]);
						mPlayingFlag[i] = false;
					}
				}
			}
		} else {
			if (number >= 0 && (mAttributes[number] & IS_SE) != 0) {
				if (mSELoadedFlag[number]) {
					if (mSEStreamID[number] != 0) {
						mSoundPool.stop(mSEStreamID[number]);
						mPlayingFlag[number] = false;
					}
				}
			}
		}
	}

	/**
	 * Stops without releasing or clearing playing flags, so resume() can rebuild the looping
	 * sounds through play(); sounds that don't loop are not resumed.
	 */
	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
		for (int i = 0; i < mN; ++i) {
			if ((mAttributes[i] & IS_SE) != 0 && mSELoadedFlag[i]) {
				if (mSEStreamID[i] != 0) {
					mSoundPool.stop(mSEStreamID[i]);
				}
			}
		}
	}

	/**
	 * Passes is_resume so the volumes stored before pause() are kept.
	 */
	public void resume() {
		for (int i = 0; i < mN; ++i) {
			if (mPlayingFlag[i]) {
				play(i, null, true);
			}
		}
	}

	public boolean isMuteBGM() {
		return mMuteBGM;
	}

	public boolean isMuteSE() {
		return mMuteSE;
	}

	/**
	 * Muting stops the BGM but keeps the player and flags; unmuting does not restart it, play() or
	 * resume() must.
	 */
	public void muteBGM(boolean flag) {
		mMuteBGM = flag;
		if (flag) {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
			}
		}
	}

	public void muteSE(boolean flag) {
		mMuteSE = flag;
		if (flag) {
			for (int i = 0; i < mN; ++i) {
				if ((mAttributes[i] & IS_SE) != 0 && mSELoadedFlag[i]) {
					if (mSEStreamID[i] != 0) {
						mSoundPool.stop(mSEStreamID[i]);
					}
				}
			}
		}
	}

	public boolean isLoaded(int number) {
		return mSELoadedFlag[number];
	}

	public boolean isPlaying(int number) {
		return mPlayingFlag[number];
	}

	public void setAttribute(int number, int attr) {
		mAttributes[number] = attr;
	}

	public int getBGMMasterVolume() {
		return mBGMMasterVolume;
	}

	public int getSEMasterVolume() {
		return mSEMasterVolume;
	}

	public int getBGMVolume() {
		return mBGMVolume;
	}

	public int getSEVolume(int number) {
		return mSEVolume[number];
	}

	/**
	 * Applied at once only while playing; otherwise it takes effect at the next play().
	 */
	public void setBGMMasterVolume(int volume) {
		mBGMMasterVolume = volume;
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.setVolume(mBGMMasterVolume * mBGMVolume
						/ 10000.0f, mBGMMasterVolume
						* mBGMVolume / 10000.0f);
			}
		}
	}

	public void setSEMasterVolume(int volume) {
		mSEMasterVolume = volume;
		for (int i = 0; i < mN; ++i) {
			if ((mAttributes[i] & IS_SE) != 0 && mSELoadedFlag[i]) {
				if (mSEStreamID[i] != 0) {
					mSoundPool.setVolume(
							mSEStreamID[i],
							mSEMasterVolume * mSEVolume[i]
									/ 10000.0f,
							mSEMasterVolume * mSEVolume[i]
									/ 10000.0f);
				}
			}
		}
	}

	public void setBGMVolume(int volume) {
		mBGMVolume = volume;
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.setVolume(mBGMMasterVolume * mBGMVolume
						/ 10000.0f, mBGMMasterVolume
						* mBGMVolume / 10000.0f);
			}
		}
	}

	/**
	 * Stores one sound's volume, then reapplies the volume of every active SE stream.
	 */
	public void setSEVolume(int number, int volume) {
		mSEVolume[number] = volume;
		for (int i = 0; i < mN; ++i) {
			if ((mAttributes[i] & IS_SE) != 0 && mSELoadedFlag[i]) {
				if (mSEStreamID[i] != 0) {
					mSoundPool.setVolume(
							mSEStreamID[i],
							mSEMasterVolume * mSEVolume[i]
									/ 10000.0f,
							mSEMasterVolume * mSEVolume[i]
									/ 10000.0f);
				}
			}
		}
	}
}
