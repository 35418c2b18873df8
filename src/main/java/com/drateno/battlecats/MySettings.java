/*
 * Game settings for the library: the project name, landscape mode at 30 FPS, downloaded assets,
 * and a server URL that convertURL puts in place of the built-in host.
 */
package com.drateno.battlecats;

import com.drateno.library.basic.aSettings;

public class MySettings extends aSettings {

	// The host the code names for the game's server.
	static final String SERVER_HOST = "http://downloads.example";

	// Where the game's server is reached; convertURL puts it in place of SERVER_HOST, so a run
	// can point every request at a server of its own.
	public String SERVER_URL = SERVER_HOST;

	/**
	 * Valid only once MyActivity has installed a MySettings.
	 */
	public static MySettings getInstance() {
		return (MySettings) aSettings.getInstance();
	}

	public MySettings() {
		// プロジェクト (also the key of the save digest and the name of the download files)
		PROJECT_NAME = "battlecats";

		// グラフィックス
		LANDSCAPE_MODE = true;
		// Also sets MyActivity's event pump delay to 1000 / 30 = 33 ms.
		FPS = 30;

		// sounds and images come from the downloaded data
		DOWNLOADER2_ENABLE = true;
		DOWNLOADER_SOUND = false;
	}

	@Override
	public String convertURL(String str) {
		// Every occurrence is replaced. While SERVER_URL still equals SERVER_HOST the string comes
		// back unchanged.
		return str.replace(SERVER_HOST, SERVER_URL);
	}
}
