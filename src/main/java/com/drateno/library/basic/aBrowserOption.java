/*
 * Collects up to three browser buttons in parallel arrays, plus a background image name and a
 * system flag. Each addButton fills the next slot, so a fourth call throws
 * ArrayIndexOutOfBoundsException.
 */
package com.drateno.library.basic;

public class aBrowserOption{
	public static final int TYPE_BUTTON=0;
	public static final int TYPE_IMAGE_BUTTON=1;
	public static final int ALIGN_LEFT=0;
	public static final int ALIGN_CENTER=1;
	public static final int ALIGN_RIGHT=2;
		
	public void addButton(int type,int align,String text){
		_type[_n]=type;
		_align[_n]=align;
		_button[_n]=text;
		_n++;
	}//ボタン追加
	public void setBackgroundImage(String name){
		_bg_image=name;
	}//背景追加
	public void setSystemFlag(boolean flag){
		if(flag==true) _system_flag=true;
		else _system_flag=false;
	}//システムフラグ
	
	int _n;
	int[] _type=new int[3];
	int[] _align=new int[3];
	String[] _button=new String[3];
	String _bg_image;
	boolean _system_flag;
}
