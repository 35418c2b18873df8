/*
 * Process-wide state holder reached through one static instance. It holds the Android objects,
 * sizes, random generator, event list and back-key controllers that other classes read. setSize
 * fits the fixed drawable size inside the window while keeping its aspect ratio, and centres the
 * result.
 */
package com.drateno.library.basic;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class aGlobal{
	public static void setInstance(aGlobal global){_global = global;}
	public static aGlobal getInstance(){return _global;}
	public void setSize(int draw_w,int draw_h,int view_w,int view_h){
		_window_w=view_w;
		_window_h=view_h;
		_drawable_w=draw_w;
		_drawable_h=draw_h;
		
		// Tries full window width first: if the scaled height fits, bars go above and below,
		// otherwise left and right. For example, a 480x800 drawable in a 720x1280 window gives
		// 720*800/480=1200, which is ≤1280, so the view is 720x1200 at y=40. Integer division
		// truncates, and a draw_w of 0 throws ArithmeticException.
		if(_window_w*draw_h/draw_w<=_window_h){
			_view_w=_window_w;
			_view_h=_window_w*draw_h/draw_w;
			_view_x=0;
			_view_y=(_window_h-_view_h)/2;
		}else{
			_view_w=_window_h*draw_w/draw_h;
			_view_h=_window_h;
			_view_x=(_window_w-_view_w)/2;
			_view_y=0;
		}
	}
	public int getViewWidth(){return _view_w;}
	public int getViewHeight(){return _view_h;}
	public void setHandler(Handler handler){_handler = handler;}
	public Handler getHandler(){return _handler;}
	public void setContext(Context context){_context = context;}
	public Context getContext(){return _context;}
	public void setLayout(FrameLayout layout){_layout = layout;}
	public FrameLayout getLayout(){return _layout;}
	public void setGL(GL10 gl){_gl=gl;}
	public Vector<aEventData> getEventList(){return _event_list;}
	public void setDefaultBackKeyController(aBackKeyController backctr){mDefaultBackKeyController=backctr;}//バックキーのコントローラー設定
	/**
	 * Controllers are kept newest-first at index 0. remove drops the most recently added, and get
	 * returns it or falls back to the default when the list is empty. remove on an empty list does
	 * nothing.
	 */
	public void addBackKeyController(aBackKeyController backctr){mBackKeyController.add(0,backctr);}//バックキーのコントローラー追加
	public void removeBackKeyController(){if(mBackKeyController.size()>0) mBackKeyController.remove(0);}//バックキーのコントローラー削除
	public aBackKeyController getCurrentBackKeyController(){return mBackKeyController.size()==0?mDefaultBackKeyController:mBackKeyController.get(0);}//バックキーのコントローラー取得
	
	static aGlobal _global;
	
	int _drawable_w, _drawable_h;
	int _view_x, _view_y, _view_w, _view_h;
	int _window_w, _window_h;
	boolean _active_flag;
	Handler _handler;
	Context _context;
	FrameLayout _layout;
	/**
	 * aMath draws from this one generator, so a single seed governs all its random values.
	 */
	Random _rand=new Random();
	Vector<aEventData> _event_list=new Vector<aEventData>();
	GL10 _gl;
	ArrayList<aBackKeyController> mBackKeyController=new ArrayList<aBackKeyController>();
	aBackKeyController mDefaultBackKeyController;
}
