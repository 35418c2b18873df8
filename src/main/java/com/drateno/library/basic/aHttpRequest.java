/*
 * Runs a GET on a new thread with 10 s connect and read timeouts. On HTTP 200 it keeps the body as
 * a UTF-8 string and reports success; any other status or exception reports failure.
 */
package com.drateno.library.basic;

import com.drateno.library.basic.io.aFileStream;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request. The body is read on a background thread, and the listener is called back on
 * the UI thread through aGlobal's handler.
 */
public class aHttpRequest {

	aRequestListener _listener;
	String _string;

	public aHttpRequest(aRequestListener listener) {
		_listener = listener;
	}

	public void send(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection hc = (HttpURLConnection) new URL(url).openConnection();
					hc.setConnectTimeout(10000);
					hc.setReadTimeout(10000);
					// Only 200 counts as success; any other 2xx or a redirect goes to failed.
					if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
						aFileStream fs = new aFileStream();
						fs.dependentOpenRead(hc.getInputStream());
						_string = new String(fs.readData(), "UTF-8");
						fs.close();
						ok = true;
					}
					hc.disconnect();
				} catch (Exception e) {
				}
				// Exceptions are swallowed, so ok stays false and the listener gets failed.
				final boolean result = ok;
				// _string is set before this post, so getString inside receivedData sees the body.
				aGlobal._global._handler.post(new Runnable() {
					@Override
					public void run() {
						if (result) {
							_listener.receivedData(aHttpRequest.this);
						} else {
							_listener.failed(aHttpRequest.this);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Null until a request has succeeded.
	 */
	public String getString() {
		return _string;
	}
}
