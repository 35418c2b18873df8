/*
 * Callback contract through which FileDownloader reports progress fractions and State transitions.
 */
package com.drateno.library.downloader2;

public interface FileDownloaderCallbacks {
	
    public enum State {Idle, Connecting, FileNotFound, Downloading, SdcardUnavailable, Complete, Failed}

    public void onProgress(float progress);

    public void onStateChanged(State newState);

}
