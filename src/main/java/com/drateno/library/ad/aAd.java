/*
 * Decides on each show or hide call whether a banner ad should be visible. It uses a priority, a
 * percent or every-Nth-call rule and an optional cap, and stores its counters in the default
 * SharedPreferences under MD5-hashed keys. The single instance comes from createInstance. update
 * and reset need aGlobal's context. Visibility changes are posted to aGlobal's handler, where
 * mAdMobFlag records whether the ad is currently up.
 */
package com.drateno.library.ad;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aMath;
import com.drateno.library.basic.aSettings;
import com.drateno.library.basic.aUtility;

public class aAd{

	public static void createInstance(){sInstance = new aAd();}//インスタンスを生成
	public static aAd getInstance(){return sInstance;}
	public void setDelegate(aAdDelegate delegate){mDelegate = delegate;}
	public void init(){}//初期化
	public void load(){load(null);}//広告を読み込み
	public void load(String id){}//広告を読み込み
	public void animation(){}//アニメーション
	public void release(){}//解放
	/**
	 * Each show call is one step of the percent or count rule, so repeated calls advance the
	 * counters even while the ad is already visible.
	 */
	public void show(){mShowRequestFlag = true;update();}//広告表示
	public void hide(){mShowRequestFlag = false;update();}//広告非表示
	public boolean isReceived(){return mReceivedFlag;}//広告受信チェック
	public double getDeviceTimestamp(){return mDeviceTimestamp;}//端末時間
	@Deprecated public double getDeviceTimeStamp(){return getDeviceTimestamp();}//端末時間
	public double getServerTimestamp(){return mServerTimestamp;}//サーバー時間
	@Deprecated public double getServerTimeStamp(){return getServerTimestamp();}//サーバー時間
	/**
	 * Writes zero to two preference entries under hashed keys and commits synchronously; the
	 * in-memory fields are left unchanged.
	 */
	public void reset(){
		SharedPreferences Pref = PreferenceManager.getDefaultSharedPreferences(aGlobal.getInstance().getContext());
		SharedPreferences.Editor Editor = Pref.edit();
		Editor.putInt(aUtility.md5("adsf"), 0);
		Editor.putFloat(aUtility.md5("adlts"), 0);
		Editor.commit();
	}
	/**
	 * Called by show and hide. mPriority 0 (AD_NONE) or a hide request always hides; otherwise the
	 * cap is checked first, then the rule picked by mType.
	 */
	void update(){
		boolean flag=true;
		if(mPriority!=0 && mShowRequestFlag==true){
			if(mLimit!=0 && mLimitCountValue>=mLimitCount) flag=false;
			else if(mType==TYPE_PERCENT){
				// aMath.rand()%100 lies in 0..99, so mTypePercent 30 passes for 0..29, about three
				// calls in ten; each pass also counts toward the cap.
				if(aMath.rand()%100<mTypePercent){
					if(mLimitCountValue<mLimitCount) mLimitCountValue++;
				}else flag=false;
			}else if(mType==TYPE_COUNT){
				// With mTypeCount 3, the first two calls hide and the third shows and restarts the
				// counter at 0.
				mTypeCountValue++;
				if(mTypeCountValue>=mTypeCount){
					mTypeCountValue=0;
					if(mLimitCountValue<mLimitCount) mLimitCountValue++;
				}else flag=false;
			}
		}else flag=false;
		
		// The counters are written on every call, shown or not, so the stored values match the
		// fields after each call.
		SharedPreferences Pref = PreferenceManager.getDefaultSharedPreferences(aGlobal.getInstance().getContext());
		SharedPreferences.Editor Editor = Pref.edit();
		Editor.putInt(aUtility.md5("adltcv"),mTypeCountValue);
		Editor.putInt(aUtility.md5("adllcv"),mLimitCountValue);
		Editor.putInt(aUtility.md5("adlrv"),mResetValue);
		Editor.commit();
		
		if(flag==true){
			// A non-zero priority other than AD_ADMOB posts neither show nor hide, leaving the
			// current state as it is.
			if(mPriority==AD_ADMOB) showAdMob();
		}else{
			hideAdMob();
		}
	}
	void showAdMob(){
		// Runs on the thread of aGlobal's handler; mAdMobFlag keeps repeated shows from redoing
		// the layout work.
		aGlobal.getInstance().getHandler().post(new Runnable(){
			public void run(){
				if(mAdMobFlag==false){
					FrameLayout.LayoutParams Lay = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					if(aSettings.getInstance().AD_POS_BOTTOM==true) Lay.gravity = Gravity.BOTTOM | Gravity.LEFT;
					else Lay.gravity = Gravity.TOP | Gravity.LEFT;
										
					mAdMobFlag=true;
				}
			}
		});
	}
	void hideAdMob(){
		aGlobal.getInstance().getHandler().post(new Runnable(){
			public void run(){
				if(mAdMobFlag==true){
					mAdMobFlag=false;
				}
			}
		});
	}

	static final int AD_ADMOB=1;
	static final int AD_NONE=0;
	static final int TYPE_PERCENT=0;
	static final int TYPE_COUNT=1;

	/**
	 * With Java's default of 0 for mPriority, update hides on every call.
	 */
	static aAd sInstance;
	double mDeviceTimestamp, mServerTimestamp;
	boolean mShowRequestFlag;
	aAdDelegate mDelegate;
	int mFormatVersion;
	int mLimitCount;
	int mLimit;
	int mResetValue;
	int mReset;
	int mPriority;
	int mTypeCount;
	int mTypePercent;
	int mType;
	int mTypeCountValue;
	int mLimitCountValue;
	boolean mAdMobFlag;
	
	boolean mReceivedFlag;
	boolean mConnectingFlag;
}
