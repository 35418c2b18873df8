/*
 * Static math helpers. Random values come from the Random kept in aGlobal, so aGlobal must be set
 * first, and srand reseeds every caller's sequence. Trig functions take and return degrees.
 */
package com.drateno.library.basic;

public class aMath{
	public static int rand(){return Math.abs(aGlobal.getInstance()._rand.nextInt());}//ランダム値を取得
	public static int rand(int n){return aGlobal.getInstance()._rand.nextInt(n);}//ランダム値を取得
	public static void srand(int n){aGlobal.getInstance()._rand.setSeed(n);}//シードセット
	public static float sin(float kakudo){return (float)Math.sin(Math.PI*kakudo/180);}//サイン
	public static float cos(float kakudo){return (float)Math.cos(Math.PI*kakudo/180);}//コサイン
	public static float tan(float kakudo){return (float)Math.tan(Math.PI*kakudo/180);}//タンジェント
	/**
	 * Adds 360 for negative y so results fall in [0,360); for example, y=-1, x=0 gives
	 * -90+360=270.
	 */
	public static float atan2(float y,float x){return y>=0?(float)(Math.atan2(y,x)*180/Math.PI):(float)(Math.atan2(y,x)*180/Math.PI+360);}//逆タンジェント
	public static float sqrt(float value){return (float)Math.sqrt(value);}//ルート
	public static float pow(float a,float b){return (float)Math.pow(a, b);}//べき乗
	public static int abs(int value){return Math.abs(value);}//絶対値
	public static float fabs(float value){return Math.abs(value);}//絶対値
}
