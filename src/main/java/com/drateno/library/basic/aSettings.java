/*
 * Static holder for application settings: a subclass fills the public fields and registers itself
 * with setInstance(), and getInstance() returns null before that. aSound reads DOWNLOADER_SOUND
 * and DOWNLOADER2_ENABLE in setAttributes(), load() and play(), so settings must be registered
 * before any of them runs. convertURL() returns its argument unchanged unless a subclass overrides
 * it.
 */
package com.drateno.library.basic;

public abstract class aSettings {

	// インスタンス
	static aSettings sInstance;

	// プロジェクト
	public String PROJECT_NAME; 

	// グラフィックス
	public boolean LANDSCAPE_MODE;
	public int FPS;

	// サウンド
	public boolean DOWNLOADER_ENABLE;
	public boolean DOWNLOADER2_ENABLE;
	public boolean DOWNLOADER2_CHECK_FILESIZE;

	// ハイスコア
	public boolean GAMECENTER_ENABLE;

	// SNS
	public boolean FACEBOOK_ENABLE;
	public boolean TWITTER_ENABLE;

	// アプリ内課金
	public boolean PURCHASE_ENABLE;
	public boolean PURCHASE_V3_ENABLE;

	// 広告
	public boolean AD_ENABLE;
	public boolean AD_POS_BOTTOM;
	public boolean AD_TESTING;
	public String ADMOB_TEST_DEVICES[];
	public String ADMOB_ID = "";

	// その他
	public boolean DOWNLOADER_SOUND;
	public int DOWNLOADER_VERSION = 1;
	public int DOWNLOADER_FILESIZE = 0;
	public String DOWNLOADER_PUBLIC_KEY = "";

	public String convertURL(String str) {
		return str;
	}

	public static void setInstance(aSettings settings) {
		sInstance = settings;
	}
	public static aSettings getInstance() {
		return sInstance;
	}
}
