/*
 * Receives aDownloader STATE_ codes; stateChanged does nothing unless overridden.
 */
package com.drateno.library.downloader2;

public abstract class aDownloaderDelegate {
	
	public void stateChanged (int state){
		
	}
}
