/*
 * Loads a layered 2D model from a CSV text resource: per-part parent, texture, cut, draw order and
 * transform values, unit scales, and grouped collision entries. setAction evaluates an animation
 * at a frame into per-part offsets or overrides, calls each part's render, then sorts parts by
 * draw order. draw flushes parts in that order, so it relies on _sort_index from the last
 * setAction.
 */
package com.drateno.library.basic;

import com.drateno.library.basic.io.aResourceTextFileStream;

public class aModel{

	/**
	 * Releases old data first, so a failed open leaves the model empty and returns false. Sections
	 * are read in order: one skipped line, the version, the part count and one row per part, then
	 * units if version ≥1 and collisions if version ≥3.
	 */
	public boolean load(String filename){
		aResourceTextFileStream fs=new aResourceTextFileStream();
		release();
		if(fs.openRead(filename)){
			fs.readLine();
			fs.readCSVLine();
			int version=fs.getInt(0);
			
			fs.readCSVLine();
			_model_n=fs.getInt(0);
			_model=new aModelData[_model_n];
			_sort_index=new int[_model_n];
			_sort_show=new int[_model_n];
			for(int i=0;i<_model_n;i++){
				fs.readCSVLine();
				_model[i]=new aModelData();
				_model[i]._parent=fs.getInt(0);
				_model[i]._texture=fs.getInt(1);
				_model[i]._imgcut=fs.getInt(2);
				_model[i]._show=fs.getInt(3);
				_model[i]._x=fs.getInt(4);
				_model[i]._y=fs.getInt(5);
				_model[i]._anchor_x=fs.getInt(6);
				_model[i]._anchor_y=fs.getInt(7);
				_model[i]._scale_x=fs.getInt(8);
				_model[i]._scale_y=fs.getInt(9);
				_model[i]._angle=fs.getInt(10);
				_model[i]._alpha=fs.getInt(11);
				// Version 2 adds a 13th column for blend; older files get 0.
				if(version>=2){
					_model[i]._blend=fs.getInt(12);
				}else{
					_model[i]._blend=0;
				}
			}
			if(version>=1){
				fs.readCSVLine();
				_scale_unit=fs.getInt(0);
				_angle_unit=fs.getInt(1);
				_alpha_unit=fs.getInt(2);
			}else{
				// Files older than version 1 have no units row and use 100 for scale, 360 for
				// angle and 255 for alpha.
				_scale_unit=100;
				_angle_unit=360;
				_alpha_unit=255;
			}

			if(version>=3){
				fs.readCSVLine();
				_colli_n=fs.getInt(0);
				_colli=new aModelCollisionData[_colli_n];
				for(int i=0;i<_colli_n;i++){
					fs.readCSVLine();
					_colli[i]=new aModelCollisionData();
					_colli[i]._model=fs.getInt(0);
					// Links each collision to the part whose index it names, so that index must be
					// below the part count.
					_colli[i]._data=_model[_colli[i]._model];
					_colli[i]._group=fs.getInt(1);
					_colli[i]._x=fs.getInt(2);
					_colli[i]._y=fs.getInt(3);
					_colli[i]._r=fs.getInt(4);
					_colli[i]._type=fs.getInt(5);
				}
			}else{
				_colli_n=0;
			}
			fs.close();
		}else return false;
		return true;
	}
	public int getDataCount(){return _model_n;}
	public aModelData getData(){return _model[0];}
	public aModelData getData(int id){return _model[id];}
	public int getCollisionCount(){return _colli_n;}
	/**
	 * Counts entries in the group; for example, groups [1,2,1] give 2 for group 1.
	 */
	public int getCollisionCount(int group){
		int n=0;
		for(int i=0;i<_colli_n;i++){
			if(_colli[i]._group==group) n++;
		}
		return n;
	}
	public aModelCollisionData getCollision(int id){return _colli[id];}
	/**
	 * Returns the id-th entry within the group, counted from 0; with groups [1,2,1], group 1 id 1
	 * is entry 2. An id past the group size returns null.
	 */
	public aModelCollisionData getCollision(int group,int id){
		int n=0;
		for(int i=0;i<_colli_n;i++){
			if(_colli[i]._group==group){
				if(n==id) return _colli[i];
				else n++;
			}
		}
		return null;
	}
	public int getAlphaUnit(){return _alpha_unit;}
	public int getAngleUnit(){return _angle_unit;}
	public int getScaleUnit(){return _scale_unit;}
	public void setTextureArray(aTexture[] textures){_textures=textures;}
	public void setAction(){setAction(null,0,0,1);}
	public void setAction(aModelAnimation anim,int frame){setAction(anim,frame,0,1);}
	/**
	 * lap and prev_frame refine the position within a segment to
	 * ((frame_now-frame1)*lap+prev_frame) out of (frame2-frame1)*lap.
	 */
	public void setAction(aModelAnimation anim,int frame,int prev_frame,int lap){
		//＞ モデルデータ初期化
		for(int i=0;i<_model_n;i++){
			// Clears the animated fields on each call, with scale and alpha starting at their unit
			// values instead of 0; any property not animated this frame falls back to these.
			_model[i]._parent2=0;
			_model[i]._texture2=0;
			_model[i]._imgcut2=0;
			_model[i]._show2=0;
			_model[i]._x2=_model[i]._y2=0;
			_model[i]._anchor_x2=_model[i]._anchor_y2=0;
			_model[i]._scale_x2=_model[i]._scale_y2=_scale_unit;
			_model[i]._angle2=0;
			_model[i]._alpha2=_alpha_unit;
		}
		if(anim!=null){
			//＞ パーツ数だけループ
			for(int j=0;j<anim._data_n;j++){
				// Each track animates one property of one part. Empty tracks, and frames before a
				// track's first keyframe, leave the reset values in place.
				if(anim._data[j]._keyframe.length==0) continue;
				
				int anim_start_frame=anim._data[j]._keyframe[0]._frame;//アニメーションのスタートフレーム
				int anim_end_frame=anim._data[j]._keyframe[anim._data[j]._keyframe_n-1]._frame;//アニメーションのエンドフレーム
				if(frame<anim_start_frame) continue;//アニメーションのスタートフレーム前
				int frame_now=frame;//このパーツで使うフレーム
				// Past the last keyframe, loop -1 wraps forever and loop n wraps n times, then
				// holds the end. For keyframes at 10..30 and frame 45, frame_now is 35%20+10=25;
				// with loop 2, frame 55 holds 30 because 45/20=2. Single-keyframe tracks skip this
				// and use that keyframe's value.
				if(frame>=anim_end_frame && anim_start_frame!=anim_end_frame){//アニメーションのエンドフレーム後だった場合
					if(anim._data[j]._loop==-1){//ループ
						frame_now=((frame-anim_start_frame)%(anim_end_frame-anim_start_frame))+anim_start_frame;
					}else if(anim._data[j]._loop>=1){//指定回数ループ
						if(((frame-anim_start_frame)/(anim_end_frame-anim_start_frame))<anim._data[j]._loop){
							frame_now=((frame-anim_start_frame)%(anim_end_frame-anim_start_frame))+anim_start_frame;
						}else frame_now=anim_end_frame;
					}else frame_now=anim_end_frame;
				}
					
				int value=0;//値
				if(anim_start_frame==anim_end_frame) value=anim._data[j]._keyframe[0]._value;//スタートとエンドが同じフレームの値
				else if(frame_now==anim_end_frame) value=anim._data[j]._keyframe[anim._data[j]._keyframe_n-1]._value;//エンドフレームの値
				else{
					//＞ キーフレームの数だけループ
					for(int i=0;i<anim._data[j]._keyframe_n-1;i++){
						//＞ 時間内だった場合
						int frame1=anim._data[j]._keyframe[i]._frame;
						int frame2=anim._data[j]._keyframe[i+1]._frame;
						if(frame_now>=frame1 && frame_now<frame2){
							if(anim._data[j]._keyframe[i]._type==0){//直線
								// Linear: values 0 to 100 over frames 10..20 at frame 15 with lap
								// 1 give 0+100*5/10=50. Multiplying before dividing keeps integer
								// precision.
								value=anim._data[j]._keyframe[i]._value+(anim._data[j]._keyframe[i+1]._value-anim._data[j]._keyframe[i]._value)*((frame_now-frame1)*lap+prev_frame)/((frame2-frame1)*lap);
							}else if(anim._data[j]._keyframe[i]._type==1){//固定
								value=anim._data[j]._keyframe[i]._value;
							}else if(anim._data[j]._keyframe[i]._type==2){//加速度
								// A level ≥0 uses 1-sqrt(1-t^level), which starts slowly: t=0.5
								// with level 2 gives about 0.13 of the change. A negative level
								// uses sqrt(1-(1-t)^-level), which starts fast: about 0.87 for
								// level -2.
								if(anim._data[j]._keyframe[i]._level>=0) value=(int)(anim._data[j]._keyframe[i]._value+(anim._data[j]._keyframe[i+1]._value-anim._data[j]._keyframe[i]._value)*(1-Math.sqrt(1-Math.pow(((double)((frame_now-frame1)*lap+prev_frame))/((frame2-frame1)*lap),anim._data[j]._keyframe[i]._level))));
								else value=(int)(anim._data[j]._keyframe[i]._value+(anim._data[j]._keyframe[i+1]._value-anim._data[j]._keyframe[i]._value)*Math.sqrt(1-Math.pow(1-((double)((frame_now-frame1)*lap+prev_frame))/((frame2-frame1)*lap),-anim._data[j]._keyframe[i]._level)));
							}else if(anim._data[j]._keyframe[i]._type==3){//ラグランジュ
								long tmp;
								long sum=0;

								// Lagrange interpolation over the run of consecutive type-3
								// keyframes around i. The run extends forward to the first
								// keyframe of another type, or to the last keyframe.
								int frame_s=i;
								int frame_e=i;
								for(int i2=i-1;i2>=0;i2--){
									if(anim._data[j]._keyframe[i2]._type==3) frame_s=i2;
									else break;
								}
								for(int i2=i+1;i2<anim._data[j]._keyframe_n;i2++){
									if(anim._data[j]._keyframe[i2]._type==3){
										if(i2==anim._data[j]._keyframe_n-1) frame_e=i2;
									}else{
										frame_e=i2;
										break;
									}
								}
								
								for(int i2=frame_s;i2<=frame_e;i2++){
									// Values are scaled by 4096 in long arithmetic, so each basis
									// factor's integer division keeps a fixed-point fraction;
									// sum/4096 truncates back to an int.
									tmp=anim._data[j]._keyframe[i2]._value*4096;
									for(int i3=frame_s;i3<=frame_e;i3++){
										if(i2!=i3) tmp=tmp*(frame_now-anim._data[j]._keyframe[i3]._frame)/(anim._data[j]._keyframe[i2]._frame-anim._data[j]._keyframe[i3]._frame);
									}
									sum+=tmp;
								}
								value=(int)(sum/4096);
							}
							
							// Stops at the first segment containing frame_now; if none contains
							// it, value stays 0.
							break;
						}
					}
				}

				// Types 0-3 store the difference from the loaded value, so loaded value plus
				// offset equals the animated value. Types 4-12 store the value itself, and type 8
				// sets both scale axes.
				switch(anim._data[j]._type){
				case 0:{//parent
					_model[anim._data[j]._model]._parent2=value-_model[anim._data[j]._model]._parent;
				}break;
				case 1:{//texture
					_model[anim._data[j]._model]._texture2=value-_model[anim._data[j]._model]._texture;
				}break;
				case 2:{//imgcut
					_model[anim._data[j]._model]._imgcut2=value-_model[anim._data[j]._model]._imgcut;
				}break;
				case 3:{//show
					_model[anim._data[j]._model]._show2=value-_model[anim._data[j]._model]._show;
				}break;
				case 4:{//x
					_model[anim._data[j]._model]._x2=value;
				}break;
				case 5:{//y
					_model[anim._data[j]._model]._y2=value;
				}break;
				case 6:{//anchor_x
					_model[anim._data[j]._model]._anchor_x2=value;
				}break;
				case 7:{//anchor_y
					_model[anim._data[j]._model]._anchor_y2=value;
				}break;
				case 8:{//scale
					_model[anim._data[j]._model]._scale_x2=_model[anim._data[j]._model]._scale_y2=value;
				}break;
				case 9:{//scale_x
					_model[anim._data[j]._model]._scale_x2=value;
				}break;
				case 10:{//scale_y
					_model[anim._data[j]._model]._scale_y2=value;
				}break;
				case 11:{//angle
					_model[anim._data[j]._model]._angle2=value;
				}break;
				case 12:{//alpha
					_model[anim._data[j]._model]._alpha2=value;
				}break;
				}
			}
		}
			
		// Parts render only after every track is applied, so each one sees its final animated
		// fields.
		for(int i=0;i<_model_n;i++){
			_model[i].render(this);
		}
		// A part's draw order is its loaded show value plus its animated offset.
		for(int i=0;i<_model_n;i++){
			_sort_index[i]=i;
			_sort_show[i]=_model[i]._show+_model[i]._show2;
		}
		// Stable ascending insertion sort on draw order: values [2,0,2] give the order [1,0,2],
		// with equal values keeping index order.
		for(int i=1;i<_model_n;i++){
			int show=_sort_index[i];
			int show_value=_sort_show[i];
			int j=i-1;
			while(j>=0 && _sort_show[j]>show_value){
				_sort_index[j+1]=_sort_index[j];
				_sort_show[j+1]=_sort_show[j];
				j--;
			}
			_sort_index[j+1]=show;
			_sort_show[j+1]=show_value;
		}
	}

	/**
	 * Flushes every part in the order sorted by the last setAction, passing x and y to each.
	 */
	public void draw(aGraphics g,int x,int y){
		for(int i=0;i<_model_n;i++){
			_model[_sort_index[i]].flush(this,g,x,y);
		}
	}
	/**
	 * model and model_n select positions in the sorted order, not part indices.
	 */
	public void draw(aGraphics g,int x,int y,int model,int model_n){
		for(int i=model;i<model+model_n;i++){
			_model[_sort_index[i]].flush(this,g,x,y);
		}
	}
	/**
	 * Drops all part and collision arrays and counts; _textures and the unit values are kept.
	 */
	public void release(){
		_model=null;
		_sort_index=null;
		_sort_show=null;
		_colli=null;
		_model_n=0;
		_colli_n=0;
	}
	
	aModelData[] _model;
	aTexture[] _textures;
	int[] _sort_index;
	int[] _sort_show;
	int _model_n;
	aModelCollisionData[] _colli;
	int _colli_n;
	
	int _scale_unit;
	int _angle_unit;
	int _alpha_unit;
}
