package com.drateno.library.basic;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
					if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = hc.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buf = new byte[256];
						int len;
						while ((len = is.read(buf)) != -1) {
							baos.write(buf, 0, len);
						}
						is.close();
						_string = new String(baos.toByteArray(), "UTF-8");
						ok = true;
					}
					hc.disconnect();
				} catch (Exception e) {
				}
				final boolean result = ok;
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

	public String getString() {
		return _string;
	}
}
