/*
 * Collects app-wide helpers for an Android game: device and memory queries, MD5 hashing and AES
 * string encryption, clipboard access, alert and progress dialogs, a mini browser and a full
 * browser. Most UI work is wrapped in an aEventData subclass that is added to
 * aGlobal._global._event_list, and the event's controller builds or removes the views; the mini
 * browser instead posts Runnables to the global handler. Shared fields such as _webview,
 * _system_flag and _browser_visible tie showing, navigating, back-key handling and hiding
 * together. Results reach callers through the aUtilityListener given to setListener, or through an
 * aState whose _state field the code updates.
 */
package com.drateno.library.basic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.drateno.library.purchase3.aPurchase;
import com.drateno.sdk.game.Drateno4GameAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class aUtilityBase
{
	/**
	 * Shared instance returned by getInstance; MyWebViewClient reaches the listener through it.
	 * createInstance here leaves it as it is.
	 */
	protected static aUtilityBase _util;

	public interface CallBack
	{
	    public void onCalled(String result);
	}
	
	public static final int OPTION_NONE = 0;
	public static final int OPTION_RETINA = 1;
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_BG_IMAGE = "bg_image";
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_SPACE = "space";
	public static final int STATE_CONNECTING = 0;
	public static final int STATE_COMPLETED = 1;
	public static final int STATE_FAILED = 2;

	/**
	 * Receives browser and mini-browser events. Each call site checks it for null, so leaving it
	 * unset just drops those notifications.
	 */
	aUtilityListener _listener;
	
	public void setListener(aUtilityListener listener)
	{
		_listener = listener;
	}
	
	abstract public String getID();

	public static void createInstance()
	{
	}

	public static aUtilityBase getInstance()
	{
		return _util;
	}

	/**
	 * Estimates resident memory in bytes as Java heap in use (total minus free) plus allocated
	 * native heap. The long sum is cast to int, so it only holds values below about 2 GiB.
	 */
	public static int getRSS()
	{
	     Runtime rt = Runtime.getRuntime();
	     long total_mem = rt.totalMemory();
	     long free_mem = rt.freeMemory();

	     long native_mem = Debug.getNativeHeapAllocatedSize();

	     int rss = (int)((total_mem - free_mem) + native_mem);
	     return rss;
	}

	/**
	 * These deprecated checks return fixed answers: never a tablet, always high-density, never the
	 * tall screen.
	 */
	@Deprecated public static boolean isiPad()
	{
		return false;
	}

	@Deprecated public static boolean isRetina()
	{
		return true;
	}

	@Deprecated public static boolean isRetina4inch()
	{
		return false;
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; with no active
	 * network the info is null and the answer is false.
	 */
	public static boolean isNetworkAvailable()
	{
        ConnectivityManager manager = (ConnectivityManager)aGlobal._global._context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo cm = manager.getActiveNetworkInfo();
        if(cm != null){  
           return manager.getActiveNetworkInfo().isConnected();
       }
           return false;
	}
	
	/**
	 * Looks up a string resource whose name is the key with dots turned into underscores, so
	 * "menu.start" becomes "menu_start". Any failure in the lookup returns the key unchanged.
	 */
	public static String localize(String name)
	{
		try
		{
			int resid = aResourceManager._rm.getString(name.replace('.', '_'));
			return aGlobal._global._context.getString(resid);
		}
		catch(Exception e)
		{
		}
		return name;
	}

	@Deprecated public static float getiOSVersion()
	{
		return 0.0f;
	}

	/**
	 * Random type 4 UUID in its 36-character text form.
	 */
	public static String createUUID()
	{
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Cached install ID, filled from preferences on the first getUUID call.
	 */
	String _uuid;
	public String getUUID()
	{
		if(_uuid == null)
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(aGlobal._global._context);
			// The preference key and the AES password are both the MD5 hex of "uuid". The default
			// value is encrypt(..., null), which fails on the null input and yields null. With
			// nothing stored, decrypt then also fails and returns null, which sends control to the
			// creation branch below.
			_uuid = decrypt(md5("uuid"), pref.getString(md5("uuid"), encrypt(md5("uuid"), null)));
			if(_uuid == null)
			{
				// First run: a random UUID is stored encrypted under the same key, so later
				// launches decrypt the same value.
				_uuid = createUUID();
				
				SharedPreferences.Editor edit = pref.edit();
				edit.putString(md5("uuid"), encrypt(md5("uuid"), _uuid));
				// commit writes synchronously, so the ID is on disk before it is returned.
				edit.commit();
			}
		}
		return _uuid;
	}

	/**
	 * Reads the telephony device ID through the global context.
	 */
	public static String getDeviceID(){
		TelephonyManager telephonyManager = (TelephonyManager)aGlobal.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telephonyManager.getDeviceId();
		return deviceID;
	}
	
	/**
	 * Seconds since the epoch with a millisecond fraction, so 1500 ms gives 1.5.
	 */
	public static double getTimeStamp()
	{
		return System.currentTimeMillis() / 1000.0;
	}
	
	public static String timestampToString(double timestamp)
	{
		// Converts seconds back to milliseconds for Timestamp; the cast drops fractions below one
		// millisecond.
		Timestamp t = new Timestamp((long)(timestamp * 1000));
		return t.toLocaleString();
	}
	
	public static String urlencode(String str)
	{
		// The one-argument encoder and decoder use the platform default charset.
		return URLEncoder.encode(str);
	}

	public static String urldecode(String str)
	{
		return URLDecoder.decode(str);
	}

	public static int transCoordWindowToGLViewX(int x)
	{
		// Maps a window pixel into drawable space by subtracting the view origin and scaling by
		// drawable size over view size. Multiplying before the integer division keeps precision:
		// with drawable 640, origin 0 and view width 1280, x 640 gives 640*640/1280 = 320.
		return aGlobal._global._drawable_w * (x - aGlobal._global._view_x) / aGlobal._global._view_w;
	}

	public static int transCoordWindowToGLViewY(int y)
	{
		return aGlobal._global._drawable_h * (y - aGlobal._global._view_y) / aGlobal._global._view_h;
	}

	/**
	 * Hex MD5 of the first size bytes of src; returns null if the digest cannot be computed.
	 */
	public static String md5(byte[] src, int size)
	{
	    String result = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(src, 0, size);
			byte[] hash = md.digest();
		    
			StringBuffer sb = new StringBuffer();
		    for(int i = 0; i < hash.length; i++)
		    {
		    	// Bytes below 0x10 get a leading zero so each byte is exactly two digits, so 0x0a
		    	// gives "0a" rather than "a". A non-null result is therefore 32 characters.
		    	if((hash[i] & 0xff) < 0x10)
		    		sb.append("0" + Integer.toHexString((hash[i] & 0xff)));
		    	else
		    		sb.append(Integer.toHexString(hash[i] & 0xff));
		    }
		    result = sb.toString();
		}
		catch(Exception e)
		{
		}
		return result;
	}

	/**
	 * Same 32-digit hex MD5, taken over the string's bytes in the default charset; returns null on
	 * any failure, including a null string.
	 */
	public static String md5(String str)
	{
	    String result = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] hash = md.digest();
		    
			StringBuffer sb = new StringBuffer();
		    for(int i = 0; i < hash.length; i++)
		    {
		    	if((hash[i] & 0xff) < 0x10)
		    		sb.append("0" + Integer.toHexString((hash[i] & 0xff)));
		    	else
		    		sb.append(Integer.toHexString(hash[i] & 0xff));
		    }
		    result = sb.toString();
		}
		catch(Exception e)
		{
		}
		return result;
	}

	/**
	 * AES with the provider's default mode and padding, keyed directly by the password bytes, with
	 * the output in Base64 without line breaks. The password length must be a valid AES key size;
	 * a 32-character MD5 hex gives a 32-byte key. Any failure, such as a null or wrongly sized
	 * password or null input, yields null.
	 */
	public static String encrypt(String password, String str)
	{
		String result = null;
		try
		{
			SecretKeySpec ks = new SecretKeySpec(password.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, ks);
			result = new String(Base64.encode(cipher.doFinal(str.getBytes()), Base64.NO_WRAP));
		}
		catch(Exception e)
		{
		}
		return result;
	}

	/**
	 * Reverse of encrypt: Base64-decodes, then AES-decrypts with the same key rule. Returns null
	 * when decoding or decryption fails, for example with a different password.
	 */
	public static String decrypt(String password, String str)
	{
		String result = null;
		try
		{
			SecretKeySpec ks = new SecretKeySpec(password.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, ks);
			result = new String(cipher.doFinal(Base64.decode(str, Base64.NO_WRAP)));
		}
		catch(Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Like encrypt, but the AES key is only the first 16 characters of the password. Any password
	 * of 16 or more characters therefore gives a 16-byte key; a shorter one throws inside and
	 * yields null.
	 */
	public static String encrypt2(String password, String str)
	{
		String result = null;
		try
		{
			SecretKeySpec ks = new SecretKeySpec(password.substring(0, 16).getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, ks);
			result = new String(Base64.encode(cipher.doFinal(str.getBytes()), Base64.NO_WRAP));
		}
		catch(Exception e)
		{
		}
		return result;
	}

	/**
	 * Byte-array form of encrypt2, with no Base64 step; returns null on failure.
	 */
	public static byte[] encrypt2(String password, byte[] bytes)
	{
		byte[] result = null;
		try
		{
			SecretKeySpec ks = new SecretKeySpec(password.substring(0, 16).getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, ks);
			result = cipher.doFinal(bytes);
		}
		catch(Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Inverse of the string form of encrypt2, using the same 16-character key prefix.
	 */
	public static String decrypt2(String password, String str)
	{
		String result = null;
		try
		{
			SecretKeySpec ks = new SecretKeySpec(password.substring(0, 16).getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, ks);
			result = new String(cipher.doFinal(Base64.decode(str, Base64.NO_WRAP)));
		}
		catch(Exception e)
		{
		}
		return result;
	}

	/**
	 * Inverse of the byte form of encrypt2; returns null when decryption fails.
	 */
	public static byte[] decrypt2(String password, byte[] bytes)
	{
		byte[] result = null;
		try
		{
			SecretKeySpec ks = new SecretKeySpec(password.substring(0, 16).getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, ks);
			result = cipher.doFinal(bytes);
		}
		catch(Exception e)
		{
		}
		return result;
	}

	/**
	 * Routes link clicks in the mini browser. mFlag starts false, so the first navigation before
	 * any page finishes loads without asking the listener. Once the flag is set, by that
	 * navigation or by onPageFinished, each later link is offered to the listener.
	 */
	class MyMiniWebViewClient extends WebViewClient
    {
		boolean mFlag;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if(mFlag == false)
			{
				mFlag = true;
				return false;
			}

			if(_listener != null)
			{
				// Returning false lets the WebView load the URL itself. A listener answer of true
				// opens the link inside the browser, and false blocks it.
				if(_listener.miniBrowserLinkClicked(url) == true)
				{
					return false;
				}
				return true;
			}
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			mFlag = true;
		}
	}

	/**
	 * The back key closes the mini browser while it is open and is reported as handled.
	 */
	class MyMiniBrowserBackKeyController extends aBackKeyController
	{
		@Override
		public boolean onKeyDown()
		{
			closeMiniBrowser();
			return true;
		}
	}
	/**
	 * Mini-browser views; a non-null mMiniWebView means the mini browser is showing.
	 */
	WebView mMiniWebView;
	FrameLayout mMiniWebViewLayout;
	
	class MyMiniBrowser
	{
		String mURL;
		
		MyMiniBrowser(String url)
		{
			if(url.startsWith("http://") || url.startsWith("https://"))
				mURL = url;
			else
				mURL = "file:///android_asset/" + url;
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		public void show()
		{
			// Does nothing while a mini browser already exists, so repeated show calls cannot
			// stack views.
			if(mMiniWebView == null)
			{
		        mMiniWebView = new WebView(aGlobal._global._context);
		        WebSettings settings = mMiniWebView.getSettings();
		        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		        mMiniWebView.setWebViewClient(new MyMiniWebViewClient());
		        mMiniWebView.setVerticalScrollbarOverlay(true);
				mMiniWebView.requestFocus();
				
				// JavaScript is enabled only for URLs starting with one of these prefixes; every
				// other page loads with it off.
				if(	mURL.startsWith(decrypt(md5("j"), "")) ||
					mURL.startsWith(decrypt(md5("k"), "")) ||
					mURL.startsWith(decrypt(md5("l"), "")) ||
					mURL.startsWith(decrypt(md5("m"), "")) ||
					mURL.startsWith(decrypt(md5("n"), "")) ||
					mURL.startsWith(decrypt(md5("o"), "")) ||
					mURL.startsWith("http://192.168.24."))
				{
					mMiniWebView.getSettings().setJavaScriptEnabled(true);
				}
				else
				{
					mMiniWebView.getSettings().setJavaScriptEnabled(false);
				}

				mMiniWebView.loadUrl(mURL);
				
		        mMiniWebViewLayout = new FrameLayout(aGlobal._global._context);
		        
		        WindowManager wm = (WindowManager)aGlobal._global._context.getSystemService(Context.WINDOW_SERVICE);
		        Display disp = wm.getDefaultDisplay();
		        
		        // The page takes four fifths of the display in each direction, centred, so
		        // 1280x720 gives 1024x576.
		        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
		        		disp.getWidth() * 4 / 5,
		        		disp.getHeight() * 4 / 5);
		        param.gravity = Gravity.CENTER;
				mMiniWebViewLayout.addView(mMiniWebView, param);

				// A second layer of the same size sits over the page and holds the close button at
				// its right edge.
				FrameLayout layout = new FrameLayout(aGlobal._global._context);
		        param = new FrameLayout.LayoutParams(
		        		disp.getWidth() * 4 / 5,
		        		disp.getHeight() * 4 / 5);
		        param.gravity = Gravity.CENTER;
				mMiniWebViewLayout.addView(layout, param);
				
				// If the close image cannot be loaded, the exception is swallowed and the browser
				// still opens, just without a close button.
				try
				{
					ImageButton button = new ImageButton(mMiniWebView.getContext());
					button.setBackgroundColor(0);
			        button.setScaleType(ScaleType.CENTER_CROP);
			        button.setOnClickListener(new View.OnClickListener()
			        {
			            @Override
			            public void onClick(View v) {
			            	closeMiniBrowser();
			            }
			        });
					InputStream is = aGlobal._global._context.getResources().openRawResource(aResourceManager._rm.getDrawable(aString.getFileNameWithoutExtension("cancel.png")));
					Bitmap bmp = BitmapFactory.decodeStream(is);
					is.close();
					button.setImageBitmap(bmp);
					
					FrameLayout layout2 = new FrameLayout(aGlobal._global._context);

					float scale = aGlobal.getInstance().getContext().getResources().getDisplayMetrics().density;
					// Bitmaps are scaled by density / 1.7, so density 3.4 turns a 40x40 close
					// image into 80x80 pixels.
					scale /= 1.7f;

					param = new FrameLayout.LayoutParams(
							(int)(bmp.getWidth() * scale),
							(int)(bmp.getHeight() * scale));

					param.gravity = Gravity.RIGHT;
					layout.addView(layout2, param);

					param = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					param.gravity = Gravity.RIGHT;
					layout2.addView(button, param);
				}
				catch(Exception e)
				{
				}

				// The views are attached to the global layout last, and a back-key controller is
				// pushed so the back key closes the mini browser.
				aGlobal._global._layout.addView(mMiniWebViewLayout);
				aGlobal._global.addBackKeyController(new MyMiniBrowserBackKeyController());
			}
		}
	}

	/**
	 * Builds the browser description now, but the views are created on the global handler's
	 * thread.
	 */
	public void showMiniBrowser(String url)
	{
		final MyMiniBrowser showOption = new MyMiniBrowser(url);
        aGlobal.getInstance().getHandler().post(
	        new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	showOption.show();
	            }
	        }
        );
	}

	public void closeMiniBrowser()
	{
        aGlobal.getInstance().getHandler().post(
    	new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			// Tears down only when a mini browser exists. A second close finds the view null
    			// and does nothing, and does not notify the listener.
    			if(mMiniWebView != null)
    			{
    				mMiniWebView.stopLoading();
    				mMiniWebView.setWebChromeClient(null);
    				mMiniWebView.setWebViewClient(null);
    				// The view is stopped, its clients are detached and it is destroyed. The field
    				// is nulled so a later show builds a fresh view.
    				mMiniWebView.destroy();
    				mMiniWebView = null;
    			
    				aGlobal._global._layout.removeView(mMiniWebViewLayout);
    				// Pops the back-key controller pushed by show and restores full-screen mode on
    				// the activity window.
    				aGlobal._global.removeBackKeyController();

    				((Activity)aGlobal._global.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    				if(_listener != null)
    				{
    					_listener.miniBrowserClosed();
    				}
    			}
    		}
    	});
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it, outside this activity.
	 */
	public void openURL(String url)
	{
		Context context = aGlobal._global._context;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	 	context.startActivity(intent);
	}
	
	/**
	 * Back-key behaviour for the full browser. A listener gets the current URL and decides, unless
	 * the option set the system flag. With no listener or with the system flag set, the key walks
	 * back through page history and closes the browser when there is none.
	 */
	class MyBackKeyController extends aBackKeyController
	{
		@Override
		public boolean onKeyDown()
		{
			if(_listener != null && _system_flag == false)
				_listener.browserBackKeyClicked(getURL());
			else
				if(browserCanGoBack() == true)
					browserBack();
				else
					browserClose();
			return true;
		}
	}

	/**
	 * WebView client for the full browser: it turns each navigation into a lookup of registered
	 * callbacks and can forward page-finished events.
	 */
	class MyWebViewClient extends WebViewClient
    {
		private static final String apischeme = "battlecats";
	    /**
	     * Maps an action name, matched against a URL's host, to its callback.
	     */
	    private HashMap<String, CallBack> dictionary;
		/**
		 * When true, finished page loads are reported to the listener.
		 */
		boolean _event_flag;

		MyWebViewClient(boolean flag)
		{
	        dictionary = new HashMap<String, CallBack>();
			_event_flag = flag;
		}
		
	      /**
	       * register given callback of specified action name for JavaScript
	       *
	       * @param action       Action name
	       * @param webView      WebView with which to invoke the given javascript
	       * @param callback     Callback of given action
	       */
	      public void registerJavaScriptCallback(String action, final WebView webView, final CallBack callback)
	     {
	    	 /** register this webViewClient for parsing out the action and parameter for JavaScript */
	    	 webView.setWebViewClient(this);
	    	 // A second registration under the same action replaces the first callback.
	    	 dictionary.put(action, callback);
	     }

		@Override  
	    @SuppressLint("SetJavaScriptEnabled")  
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
	        String action = Uri.parse(url).getHost();
	        Log.v(apischeme, "detected scheme: " + apischeme);
	        if(dictionary.containsKey(action) == true)
	        {
	            String param = Uri.parse(url).getQuery();
	            CallBack callback = dictionary.get(action);
	            callback.onCalled(param);
	            Log.v(apischeme, "detected action: " + action);
	        }
   		 // Always returns true, so the WebView never follows a link itself; URLs with no
   		 // registered action are simply not loaded.
   		 return true;
	    }  

	    @Override  
	    public void onPageFinished(WebView view, String url)
	    {
	    	if(_event_flag)
	    	{
	    		// Reads the listener through the shared _util instance, not through the enclosing
	    		// object.
	    		if(_util._listener != null)
	    		{
	    			_util._listener.browserLoadCompleted(url);
	    		}
	    	}
	    }
	    
		@Override
		public void onReceivedError(WebView view, int errorCode,String description,String failingUrl)
		{
			// A failed load is replaced with an empty page.
			view.loadData("", "text/html", "utf-8");
		}
		
    	@Override
    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    	{
    		if(handler != null)
    		{
    			// Any certificate error cancels the load.
    			handler.cancel();
    		}
    	}
    }

	/**
	 * Tears down the full browser from the event queue. When no browser exists it changes nothing,
	 * and _browser_visible keeps its value.
	 */
	class HideBrowserEvent extends aEventData
	{
		public boolean controller()
		{
			if(_webview != null)
			{
				_webview.stopLoading();
				_webview.setWebChromeClient(null);
				_webview.setWebViewClient(null);
				_webview.destroy();
				_webview = null;
			
				// Removes the layout, pops the back-key controller pushed when showing, restores
				// full screen, then reports the close.
				aGlobal._global._layout.removeView(_webview_layout);
				aGlobal._global.removeBackKeyController();

				((Activity)aGlobal._global.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				if(_listener != null)
				{
					_listener.browserClosed();
				}
				_browser_visible = false;
			}
			return true;
		}
	}

	/**
	 * Full-browser views; a non-null _webview means the browser is built. _system_flag records
	 * whether the back key goes to page history instead of the listener.
	 */
	FrameLayout _webview_layout;
	boolean _system_flag;
	WebView _webview;
	
	class ShowBrowserEvent extends aEventData
	{
		String _url;
		boolean _event_flag;
		String _html;
		aBrowserOption _option;
		
		ShowBrowserEvent()
		{
			// Marks the browser visible as soon as the event is created, before its controller
			// builds any view.
			_browser_visible = true;
		}
		
		void setURL(String url, boolean event_flag)
		{
			setURL(url, event_flag, null);
		}
		
		/**
		 * event_flag later controls both JavaScript and page-finished reporting; option, if given,
		 * adds a bottom bar of buttons.
		 */
		void setURL(String url, boolean event_flag, aBrowserOption option)
		{
			if(url.startsWith("http://") || url.startsWith("https://"))
				_url = url;
			else
				_url = "file:///android_asset/" + url;
			
			_event_flag = event_flag;
			
			_option = option;
		}
		
		void setHtml(String html, boolean event_flag)
		{
			setHtml(html, event_flag, null);
		}
		
		/**
		 * HTML content is used in place of a URL; controller prefers _url when both are set.
		 */
		void setHtml(String html, boolean event_flag, aBrowserOption option)
		{
			_html = html;
			_event_flag = event_flag;
			_option = option;
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		public boolean controller()
		{
			// Builds only when no browser exists, so a second show while one is open changes
			// nothing but the visible flag.
			if(_webview == null)
			{
		        _webview = new WebView(aGlobal._global._context);
		        WebSettings settings = _webview.getSettings();
		        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		        // Exposes the object given to setJSInterface to pages under the name "ponos".
		        _webview.addJavascriptInterface(_javascript, "ponos");
				MyWebViewClient webViewClient = new MyWebViewClient(_event_flag);
		        _webview.setWebViewClient(webViewClient);
		        _webview.requestFocus();

		        // Treats "function" navigations as purchases: the text after the first "=" in the
		        // query is the product ID. For example, "id=gold_pack" buys "gold_pack" and logs
		        // the analytics event "GOLD_PACK".
		        webViewClient.registerJavaScriptCallback("function", _webview, new CallBack() {
			        @Override  
			        public void onCalled(String param) {
			        	String tmp[] = param.split("=");
						aPurchase.getInstance().purchaseProduct(tmp[1]);
			        	Drateno4GameAnalytics.onEvent(aGlobal.getInstance().getContext(),tmp[1].toUpperCase());
			        }  
		        });
		        
				if(_url != null)
				{
					// A URL gets JavaScript only when events are on and it starts with one of the
					// listed prefixes. HTML gets JavaScript exactly when events are on. With
					// neither a URL nor HTML, nothing loads and JavaScript stays off.
					if(_event_flag &&
							(_url.startsWith(decrypt(md5("j"), "")) ||
							_url.startsWith(decrypt(md5("k"), "")) ||
							_url.startsWith(decrypt(md5("l"), "")) ||
							_url.startsWith(decrypt(md5("m"), "")) ||
							_url.startsWith(decrypt(md5("n"), "")) ||
							_url.startsWith(decrypt(md5("o"), ""))))
					{
						_webview.getSettings().setJavaScriptEnabled(true);
					}
					else
					{
						_webview.getSettings().setJavaScriptEnabled(false);
					}
					_webview.loadUrl(_url);
				}
				else if(_html != null)
				{
					_webview.getSettings().setJavaScriptEnabled(_event_flag);
					// The assets base URL lets the HTML refer to packaged files by relative path.
					_webview.loadDataWithBaseURL("file:///android_asset/", _html, "text/html", "utf-8", null);
				}
				else
				{
					_webview.getSettings().setJavaScriptEnabled(false);
				}

		        _webview_layout = new FrameLayout(aGlobal._global._context);
		        // Black fills any area the page does not cover.
		        _webview_layout.setBackgroundColor(0xff000000);
		        if(_option == null)
		        {
		        	_webview_layout.addView(_webview);
		        }
		        else
		        {
		        	WindowManager wm = (WindowManager)aGlobal._global._context.getSystemService(Context.WINDOW_SERVICE);
		        	Display disp = wm.getDefaultDisplay();
		        	float scale = aGlobal.getInstance().getContext().getResources().getDisplayMetrics().density;
		        	scale /= 1.7f;
		        	
		        	// Bar height in unscaled units: 64 in landscape, 88 in portrait.
		        	final int bar_height;
		        	if(aSettings.getInstance().LANDSCAPE_MODE)
		        		bar_height = 64;
		        	else
		        		bar_height = 88;

		        	// The page takes the display height less the scaled bar. In portrait with
		        	// density 3.4, scale is 2 and the bar is 176 pixels, so a 1920-pixel-high
		        	// display gives a 1744-pixel page.
		        	_webview_layout.addView(_webview, FrameLayout.LayoutParams.MATCH_PARENT, (int)(disp.getHeight() - bar_height * scale));

		        	FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							(int)(bar_height * scale));

		        	param.gravity = Gravity.BOTTOM;
		        	
					FrameLayout bar_layout = new FrameLayout(aGlobal._global._context);
					
		        	// With no background image the bar is black. With one, an image view at the
		        	// bitmap's scaled height is placed at the bottom, behind the bar.
		        	if(_option._bg_image == null)
			        {
						bar_layout.setBackgroundColor(0xff000000);
			        }
			        else
			        {
			        	try
			        	{
			        		ImageView view = new ImageView(aGlobal._global._context);
							InputStream is = aGlobal._global._context.getResources().openRawResource(aResourceManager._rm.getDrawable(aString.getFileNameWithoutExtension(_option._bg_image)));
							Bitmap bmp = BitmapFactory.decodeStream(is);
							is.close();
							view.setImageBitmap(bmp);
							view.setScaleType(ScaleType.CENTER_CROP);
			        		
			        		// param is replaced here, so the bar added below takes the image's
			        		// scaled height instead of the fixed bar height. If the image fails to
			        		// load, param keeps the bar height and the bar has no background.
			        		param = new FrameLayout.LayoutParams(
			        				FrameLayout.LayoutParams.MATCH_PARENT,
									(int)(bmp.getHeight() * scale));

	                		param.gravity = Gravity.BOTTOM;
			        		_webview_layout.addView(view, param);
			        	}
			        	catch(Exception e)
			        	{
			        	}
			        }
		        	_webview_layout.addView(bar_layout, param);

		        	// Only the first _n entries of the option arrays are read, so each array must
		        	// hold at least _n items.
		        	for(int i = 0; i < _option._n; ++i)
		        	{
		        		// A text button goes in the bar, an image button over the page
		        		if(_option._type[i] != aBrowserOption.TYPE_BUTTON &&
		        		   _option._type[i] != aBrowserOption.TYPE_IMAGE_BUTTON)
		        			continue;
		        		
				        View button;
						
		        		if(_option._type[i] == aBrowserOption.TYPE_BUTTON)
		        		{
		        			// The index is kept on the view so the click listener can report which
		        			// entry was tapped.
		        			MyBrowserButton btn = new MyBrowserButton(aGlobal._global._context, i);
				            btn.setText(_option._button[i]);
				            btn.setTextSize(18);
				            btn.setOnClickListener(new View.OnClickListener()
				            {
				                @Override
				                public void onClick(View v)
				                {
				                	if(_listener != null)
				                	{
				                		_listener.browserButtonClicked(((MyBrowserButton)v)._index);
				                	}
				                }
				            });
				            button = btn;
			        		// Text buttons are as wide as their text and fill the bar height.
			        		param = new FrameLayout.LayoutParams(
			        				FrameLayout.LayoutParams.WRAP_CONTENT,
			        				FrameLayout.LayoutParams.MATCH_PARENT);
		        		}
		        		else
		        		{
		        			try
		        			{
		        				MyBrowserImageButton btn = new MyBrowserImageButton(aGlobal._global._context, i);
								btn.setBackgroundColor(0x00000000);
						        InputStream is = aGlobal._global._context.getResources().openRawResource(aResourceManager._rm.getDrawable(aString.getFileNameWithoutExtension(_option._button[i])));
								Bitmap bmp = BitmapFactory.decodeStream(is);
								is.close();
					        	btn.setImageBitmap(bmp);
					        	btn.setScaleType(ScaleType.CENTER_CROP);
					        	btn.setOnClickListener(new View.OnClickListener()
					            {
					                @Override
					                public void onClick(View v)
					                {
					                	if(_listener != null)
					                	{
					                		_listener.browserButtonClicked(((MyBrowserImageButton)v)._index);
					                	}
					                }
					            });
					            button = btn;
				        		// Image buttons take the bitmap size times scale. If the image
				        		// cannot be loaded, that entry is skipped entirely.
				        		param = new FrameLayout.LayoutParams(
				        				(int)(scale * bmp.getWidth()),
				        				(int)(scale * bmp.getHeight()));
		        			}
				        	catch(Exception e)
				        	{
				        		continue;
				        	}
		        		}
						
						// Any value other than centre or right aligns left, and every button sits
						// on the bottom edge.
						if(_option._align[i] == aBrowserOption.ALIGN_CENTER)
			        		param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						else if(_option._align[i] == aBrowserOption.ALIGN_RIGHT)
			        		param.gravity = Gravity.BOTTOM | Gravity.RIGHT;
						else
			        		param.gravity = Gravity.BOTTOM | Gravity.LEFT;
						

						if(_option._type[i] == aBrowserOption.TYPE_BUTTON)
							bar_layout.addView(button, param);
						else
							_webview_layout.addView(button, param);
		        	}
		        }

		        // Read later by MyBackKeyController; with no option, a listener handles the back
		        // key.
		        if(_option != null && _option._system_flag)
		        {
			        _system_flag = true;
		        }
		        else
		        {
			        _system_flag = false;
		        }

		        // The layout is attached and its back-key controller pushed only inside the build
		        // branch, matching the single pop in HideBrowserEvent.
		        aGlobal._global._layout.addView(_webview_layout);

		        aGlobal._global.addBackKeyController(new MyBackKeyController());
			}
			return true;
		}
		
		class MyBrowserButton extends Button
		{
			int _index;
			
			public MyBrowserButton(Context context, int index)
		    {
		        super(context);
		        _index = index;
		    }
		}
		
		class MyBrowserImageButton extends ImageButton
		{
			int _index;
			
			public MyBrowserImageButton(Context context, int index)
		    {
		        super(context);
		        _index = index;
		    }
		}
	}

	/**
	 * Navigates the existing full browser and does nothing when none is open; paths follow the
	 * same asset rule as ShowBrowserEvent.
	 */
	class SetURLEvent extends aEventData
	{
		String _url;
		
		SetURLEvent(String url)
		{
			if(url.startsWith("http://") || url.startsWith("https://"))
				_url = url;
			else
				_url = "file:///android_asset/" + url;
		}
		
		public boolean controller()
		{
			if(_webview != null)
			{
				_webview.loadUrl(_url);
			}
			return true;
		}
	}

	/**
	 * Replaces the full browser's content with HTML; ignored when no browser exists.
	 */
	class SetHtmlEvent extends aEventData
	{
		String _html;
		
		SetHtmlEvent(String html)
		{
			_html = html;
		}
		
		public boolean controller()
		{
			if(_webview != null)
			{
				_webview.loadDataWithBaseURL("file:///android_asset/", _html, "text/html", "utf-8", null);
			}
			return true;
		}
	}

	/**
	 * Object exposed to browser pages. It is added only when the WebView is built, so it must be
	 * set before the browser is shown.
	 */
	aJSInterfaceBase _javascript;

	/**
	 * Shows HTML with events and JavaScript on; the HTML is also written to the log at error
	 * level.
	 */
	public void showHtml(String html, aBrowserOption option)
	{
		Log.e("html", html);
		ShowBrowserEvent event = new ShowBrowserEvent();
        event.setHtml(html, true, option);
		aGlobal._global._event_list.add(event);
	}

	public void setHtml(String html)
	{
		aGlobal._global._event_list.add(new SetHtmlEvent(html));
	}

	boolean _browser_visible;
	
	/**
	 * Plain URL view with events off: no JavaScript, no load reports and no button bar.
	 */
	public void showURL(String url)
	{
		ShowBrowserEvent event = new ShowBrowserEvent();
        event.setURL(url, false);
		aGlobal._global._event_list.add(event);
	}

	/**
	 * With an option, events are on, so matching pages get JavaScript and finished loads are
	 * reported.
	 */
	public void showURL(String url, aBrowserOption option)
	{
		ShowBrowserEvent event = new ShowBrowserEvent();
        event.setURL(url, true, option);
		aGlobal._global._event_list.add(event);
	}
	
	/**
	 * Set true when a show event is created, and set false only when a hide event removes an
	 * existing browser.
	 */
	public boolean isBrowserVisible()
	{
		return _browser_visible;
	}

	public void setURL(String url)
	{
		aGlobal._global._event_list.add(new SetURLEvent(url));
	}

	/**
	 * These navigation helpers act on the WebView directly rather than through the event queue,
	 * and do nothing without a browser.
	 */
	public void browserBack()
	{
		if(_webview != null)
		{
			_webview.goBack();
		}
	}
	
	public boolean canGoBack()
	{
		return _webview != null && _webview.canGoBack();
	}

	public void browserClose()
	{
		aGlobal._global._event_list.add(new HideBrowserEvent());
	}

	public void browserReload()
	{
		if(_webview != null)
		{
			_webview.reload();
		}
	}

	public boolean browserCanGoBack()
	{
		if(_webview != null)
		{
			return _webview.canGoBack();
		}
		return false;
	}

	/**
	 * Runs script by loading a javascript: URL. No result is captured, so the method always
	 * returns null.
	 */
	public String evaluateJavaScript(String js)
	{
		if(_webview != null)
		{
			_webview.loadUrl("javascript:" + js);
		}
		return null;
	}

	public String getURL()
	{
		if(_webview != null)
		{
			return _webview.getUrl();
		}
		return null;
	}
	
	/**
	 * Fetches a URL's body on a background thread, stores it as the site URL and marks the shared
	 * _state completed or failed.
	 */
	class RequestSiteURLEvent extends aEventData
	{
		String _url;
		
		RequestSiteURLEvent(String url)
		{
			_url = url;
		}

		public boolean controller()
		{
			new AsyncTask<String, Void, Void>()
			{
		        @Override
		        protected Void doInBackground(String... args)
		        {
		        	try
		        	{
		        		URL url = new URL(args[0]);
		        		HttpURLConnection hc = (HttpURLConnection)url.openConnection();
				        // Connect and read each give up after 10 seconds, which lands in the
				        // failed branch.
				        hc.setConnectTimeout(10000);
				        hc.setReadTimeout(10000);
		        		hc.connect();
			        	InputStream is = hc.getInputStream();
				        ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buf = new byte[256];
			            while(true)
			            {
				    		int len = is.read(buf, 0, buf.length);
			            	if(len == -1)
			            		break;
				     		baos.write(buf, 0, len);
			        	}
				         // The body bytes are decoded with the platform default charset, and the
				         // text becomes the site URL as is.
				         _site_url = new String(baos.toByteArray());

                        baos.close();
                        is.close();
                        hc.disconnect();

                        // Completion is marked only after _site_url has been written.
                        _state._state = STATE_COMPLETED;
					}
					catch(Exception e)
					{
						// Any exception, including an HTTP error status or a timeout, leaves
						// _site_url unchanged and marks failure.
						_state._state = STATE_FAILED;
					}
					return null;
				}
			}.execute(_url);
			return true;
		}
	}
	
	/**
	 * Sets the caller's state to CONNECTING before queuing, so it can be polled until it becomes
	 * COMPLETED or FAILED. A new request replaces any state object held from an earlier one.
	 */
	public void requestSiteURL(String id, aState state)
	{
		_state = state;
		_state._state = STATE_CONNECTING;
		aGlobal._global._event_list.add(new RequestSiteURLEvent(getLinkURL(aSettings.getInstance().PROJECT_NAME, id)));
	}
	
	public void requestSiteURL(String project, String id, aState state)
	{
		_state = state;
		_state._state = STATE_CONNECTING;
		aGlobal._global._event_list.add(new RequestSiteURLEvent(getLinkURL(project, id)));
	}
	
	String _site_url;
	aState _state;
	/**
	 * Subclasses build the address whose response body is the site URL.
	 */
	protected abstract String getLinkURL(String project, String id);
	
	public String getSiteURL()
	{
		return _site_url;
	}

	/**
	 * Both use the last fetched _site_url, so they expect a completed request first.
	 */
	public void openSite()
	{
		Context context = aGlobal._global._context;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_site_url));
	 	context.startActivity(intent);
	}
	
	public void showSite()
	{
		showURL(_site_url);
	}
	
	public void setJSInterface(aJSInterfaceBase javascript)
	{
		_javascript = javascript;
	}

	/**
	 * Alert request carried on the event list; the dialog itself comes from getAlertDialog, while
	 * controller only returns false.
	 */
	class ShowAlertViewEvent extends aEventData
	{
		String _message;
		String[] _button;
		int _n;
		aState _state;

		ShowAlertViewEvent(String message)
		{
			_message = message;
			_button = null;
		}
		
		ShowAlertViewEvent(String message, String[] button, int n, aState state)
		{
			_message = message;
			_button = button;
			_n = n;
			_state = state;
		}
		
		public boolean controller()
		{
			return false;
		}
		
		/**
		 * Without button labels, a single OK button just closes the dialog. With labels, label 0
		 * is positive, 1 is neutral when n is at least 2, and 2 is negative when n is at least 3.
		 * Each click stores its index in the state and calls both onClicked forms. The dialog
		 * cannot be cancelled, so only a button closes it.
		 */
		public Builder getAlertDialog()
		{
			Builder alert = new AlertDialog.Builder(aGlobal._global._context);
			if(_button == null)
			{
				alert.setPositiveButton("OK", null);
			}
			else
			{
				alert.setPositiveButton(_button[0], new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						_state._state = 0;
						_state.onClicked(_state._state);
						_state.onClicked(_state._tag, _state._state);
					}
				});
				if(_n >= 2)
				{
					alert.setNeutralButton(_button[1], new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							_state._state = 1;
							_state.onClicked(_state._state);
							_state.onClicked(_state._tag, _state._state);
						}
					});
				}
				if(_n >= 3)
				{
					alert.setNegativeButton(_button[2], new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							_state._state = 2;
							_state.onClicked(_state._state);
							_state.onClicked(_state._tag, _state._state);
						}
					});
				}
			}
			alert.setMessage(_message);
			alert.setCancelable(false);

			return alert;
		}
	}
	
	public void showAlertView(String message)
	{
		aGlobal._global._event_list.add(new ShowAlertViewEvent(message));
	}

	/**
	 * -1 marks the choice as pending until a button writes 0, 1 or 2.
	 */
	public void showAlertView(String message, String[] button, int n, aState state)
	{
		state._state = -1;
		aGlobal._global._event_list.add(new ShowAlertViewEvent(message, button, n, state));
	}

	/**
	 * The single progress dialog; showing a new one dismisses any previous one first.
	 */
	ProgressDialog _progress;

	class ShowIndicatorViewEvent extends aEventData
	{
		String _message;
		
		ShowIndicatorViewEvent(String message)
		{
			_message = message;
		}
		
		public boolean controller()
		{
			if(_progress != null)
			{
				_progress.dismiss();
			}
			
			_progress = new ProgressDialog(aGlobal._global._context);
			_progress.setMessage(_message);
			_progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progress.setCancelable(false);

			_progress.show();

			return true;
		}
	}

	class HideIndicatorViewEvent extends aEventData
	{
		String text;
		
		/**
		 * Dismisses the dialog but keeps the reference; a later show dismisses it again before
		 * replacing it.
		 */
		public boolean controller()
		{
			if(_progress != null)
			{
				_progress.dismiss();
			}
			return true;
		}
	}

	/**
	 * Queues a hide ahead of the new spinner; this no-argument form shows an empty message.
	 */
	public void showIndicatorView()
	{
        hideIndicatorView();
        aGlobal._global._event_list.add(new ShowIndicatorViewEvent(""));
	}

	public void showIndicatorView(String message)
	{
        hideIndicatorView();
        aGlobal._global._event_list.add(new ShowIndicatorViewEvent(message));
	}

	public void hideIndicatorView()
	{
		aGlobal._global._event_list.add(new HideIndicatorViewEvent());
	}
	
	/**
	 * API 11 and up use the ClipData clipboard; older versions use the text-only clipboard.
	 */
	public void setClipBoard(String str)
	{
		if(Build.VERSION.SDK_INT >= 11)
			setClipBoard_new(str);
		else
			setClipBoard_old(str);
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void setClipBoard_new(String str)
	{
        ClipboardManager cm = (ClipboardManager) aGlobal._global._context.getSystemService(
        		 Context.CLIPBOARD_SERVICE);
        Item c = new ClipData.Item(str);
    	String[] mime_type = {"text/plain"};
        // Plain-text clip labelled "data", with the string as its only item.
        ClipData clip = new ClipData("data", mime_type, c);
        cm.setPrimaryClip(clip);
    }

	void setClipBoard_old(String str)
	{
        android.text.ClipboardManager cm = (android.text.ClipboardManager) aGlobal._global._context.getSystemService(
           Context.CLIPBOARD_SERVICE);
        cm.setText(str);
    }
	
	public String getClipBoardText()
	{
		if(Build.VERSION.SDK_INT >= 11)
			return getClipBoardText_new();
		else
			return getClipBoardText_old();
	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	String getClipBoardText_new()
	{
        ClipboardManager cm = (ClipboardManager) aGlobal._global._context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        String clipbd_str = null;
        ClipData clip = cm.getPrimaryClip();
        if (clip != null)
        {
            // Reads only the first item's text; returns null when there is no clip or that item
            // has no text.
            ClipData.Item item = clip.getItemAt(0);
            clipbd_str = item.getText() == null ? null : item.getText().toString();
        }
        return clipbd_str;
    }

    String getClipBoardText_old()
    {
        android.text.ClipboardManager cm = (android.text.ClipboardManager) aGlobal._global._context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        // Returns null when the clipboard holds no text.
        return cm.getText() == null ? null : cm.getText().toString();
    }
}
