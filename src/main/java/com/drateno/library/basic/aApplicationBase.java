/*
 * Abstract set of callbacks a game implements, with one instance kept in a static field. Its size,
 * active-flag and finish helpers read and write the shared aGlobal instance directly, so aGlobal
 * must be set before they are used.
 */
package com.drateno.library.basic;

import android.app.Activity;

public abstract class aApplicationBase{
	abstract public void onCreate();
	abstract public void onDestroy();
	abstract public void onDraw();
	abstract public void onProcess();
	abstract public void onScreenRotate();
	abstract public void onPause();
	abstract public void onResume();
	abstract public void onTouchEvent(int type,int pid,int x,int y);
	abstract public void onActive();//起動中になったら呼ばれる
	abstract public void onNonActive();//起動していない状態になったら呼ばれる
	public void setApplication(){}
	static public void setInstance(aApplicationBase app){_app = app;}
	static public aApplicationBase getInstance(){return _app;}
	
	public int getWidth(){return aGlobal._global._drawable_w;}
	public int getHeight(){return aGlobal._global._drawable_h;}
	public boolean isActive(){return aGlobal._global._active_flag;}
	public void setActive(boolean flag){aGlobal._global._active_flag=flag;}//起動のon/off
	public void enableMultiTouch(boolean flag){}
	/**
	 * Casts the stored context to Activity, so a context of any other kind throws
	 * ClassCastException here.
	 */
	public void finish(){((Activity)aGlobal._global._context).finish();}//アプリ終了
	
	static aApplicationBase _app;
	public static final int EVENT_TOUCH_DOWN=0x00;
	public static final int EVENT_TOUCH_MOVE=0x01;
	public static final int EVENT_TOUCH_UP=0x02;
}
