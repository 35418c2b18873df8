/*
 * Turns an image file or a line of text into an OpenGL texture in two stages. loadToMemory or
 * setTextToMemory decodes into a power-of-two bitmap, or ETC1 data, and sets _load_state to 1;
 * bindTexture then uploads it, frees the bitmap and sets the state to 2. Each load records an
 * aTextureData recipe in _data and registers the texture in aTextureList, so remake can rebuild it
 * from that recipe, while release undoes both the upload and the registration. Text drawing shares
 * one static Paint, and an optional static key decrypts every image file read afterwards.
 */
package com.drateno.library.basic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.GLES10;
import android.os.Build;

import com.drateno.library.basic.io.aPackFile;
import com.drateno.library.basic.io.aTextFileStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class aTexture 
{
	public static final int LOAD_FROM_RESOURCE = 0;
	public static final int LOAD_FROM_DOCUMENTS = 1;

	/**
	 * Option bits combined with | and passed to load or setText: FILTER_NEAREST selects nearest
	 * filtering in bindTexture, DECREASE_COLOR selects 16-bit bitmap configs, and NONCOMPRESSED
	 * blocks the ETC1 path in _create.
	 */
	public static final int    FILTER_LINEAR  = 0x00;
	public static final int    FILTER_NEAREST = 0x08;
	public static final int    DECREASE_COLOR = 0x10;
	public static final int    NONCOMPRESSED  = 0x20;
	public static final int    USE_HALF_SIZE  = 0x02;
	public static final int    USE_DOUBLE_SIZE = 0x04;
	public static final int    ALIGN_LEFT     = 0;
	public static final int    ALIGN_CENTER   = 1;
	public static final int    ALIGN_RIGHT    = 2;
	public static final String FONT_SYSTEM      = "FONT_SYSTEM";
	public static final String FONT_SYSTEM_BOLD = "FONT_SYSTEM_BOLD";
	public static final String FONT_SYSTEM_ITALIC = "FONT_SYSTEM_ITALIC";

	/**
	 * OpenGL texture name; 0 means nothing is uploaded, which isCreated and release rely on.
	 */
	int   _name;
	int   _width;
	int   _height;
	/**
	 * Source size rounded up to powers of two, which is the size of the bitmap that gets uploaded;
	 * for example 100x60 gives 128x64.
	 */
	int   _width2;
	int   _height2;
	int   _option;

	Bitmap _load_bmp;
	ETC1Util.ETC1Texture _load_etc1;
	/**
	 * 0 means nothing is pending, 1 means decoded and waiting for bindTexture, and 2 means
	 * uploaded.
	 */
	public int _load_state;
	int  _load_type;
	aRectangle[] _rect;

	/**
	 * Recipe that remake uses to rebuild the texture.
	 */
	aTextureData _data;

	/**
	 * Shared by every text measurement and drawing, so setPaint must run before each use.
	 */
	static Paint paint = null;

	/**
	 * When non-null, _load decrypts every image it reads with this key.
	 */
	static String sEncryptKey = null;

	/**
	 * Copies bmp into the top-left corner of a power-of-two bitmap and leaves the padding undrawn.
	 * For opaque images, when ETC1 is supported and NONCOMPRESSED is off, it also encodes the
	 * result to ETC1.
	 */
	void _create(Bitmap bmp,int option)
	{
		_width  = bmp.getWidth();
		_height = bmp.getHeight();

		int ww=1; for(;ww<_width;ww*=2);
		int hh=1; for(;hh<_height;hh*=2);
		_width2 = ww;
		_height2= hh;

		// With alpha, the config is ARGB_4444 if DECREASE_COLOR is set, else ARGB_8888; without
		// alpha on this path, it is RGB_565 if DECREASE_COLOR is set, else ARGB_8888. The ETC1
		// path always uses RGB_565 because the encoder below reads 2 bytes per pixel.
		if (bmp.hasAlpha() || (ETC1Util.isETC1Supported() == false) || ((option & NONCOMPRESSED) != 0))
		{
			_load_bmp  = Bitmap.createBitmap(_width2,_height2,bmp.hasAlpha()?(((option&DECREASE_COLOR)!=0)?Bitmap.Config.ARGB_4444:Bitmap.Config.ARGB_8888):(((option&DECREASE_COLOR)!=0)?Bitmap.Config.RGB_565:Bitmap.Config.ARGB_8888));
		}
		else
		{
			_load_bmp  = Bitmap.createBitmap(_width2,_height2,Bitmap.Config.RGB_565);
		}
		Canvas c       = new Canvas(_load_bmp);
		BitmapDrawable d= new BitmapDrawable(bmp);
		d.setBounds(0,0,_width,_height);
		d.draw(c);

		// Same test as above, so _load_etc1 is set exactly when the RGB_565 bitmap was made.
		if (bmp.hasAlpha() || (ETC1Util.isETC1Supported() == false) || ((option & NONCOMPRESSED) != 0))
		{
			_load_etc1 = null;
		}
		else
		{
			ByteBuffer inputImage = ByteBuffer.allocateDirect(_load_bmp.getRowBytes()*_load_bmp.getHeight()).order(ByteOrder.nativeOrder());
			_load_bmp.copyPixelsToBuffer(inputImage);
			inputImage.position(0);

			int encodedImageSize = ETC1.getEncodedDataSize(_load_bmp.getWidth(),_load_bmp.getHeight());
			ByteBuffer compressedImage = ByteBuffer.allocateDirect(encodedImageSize).order(ByteOrder.nativeOrder());

			// Pixel size 2 and stride width*2 match the RGB_565 layout copied into inputImage.
			ETC1.encodeImage(inputImage,_load_bmp.getWidth(),_load_bmp.getHeight(),2,_load_bmp.getWidth()*2,compressedImage);

			_load_etc1 = new ETC1Util.ETC1Texture(_load_bmp.getWidth(),_load_bmp.getHeight(),compressedImage);
		}
	}

	/**
	 * Does nothing unless the state is 1. On success the bitmap is freed and the state becomes 2;
	 * if an upload call throws, the error is swallowed and the state stays 1, so a later call
	 * tries again.
	 */
	public void bindTexture()
	{
		if (_load_state == 1)
		{
			final int[] name={0};
			try
			{
				aGlobal._global._gl.glGenTextures(1,name,0);
				aGlobal._global._gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);
				if ((_option&FILTER_NEAREST) != 0)
				{
					aGlobal._global._gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
					aGlobal._global._gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);	
				}
				else
				{
					aGlobal._global._gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
					aGlobal._global._gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				}
				if (_load_etc1 != null)
				{
					// Width and height come from _load_bmp, which still exists here because
					// releaseMemory runs only after the upload.
					GLES10.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, _load_bmp.getWidth(), _load_bmp.getHeight(), 0,_load_etc1.getData().capacity(), _load_etc1.getData());
				}
				else
				{
					android.opengl.GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, _load_bmp , 0);
				}

				_name  = name[0];
				// releaseMemory resets the state to 0, so the state is set to 2 after it.
				this.releaseMemory();
				_load_state = 2;
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Frees the decoded bitmap and marks nothing pending; any GL texture is kept.
	 */
	public void releaseMemory()
	{
		if (_load_bmp != null)
		{
			_load_bmp.recycle();
			_load_bmp = null;
		}
		_load_state = 0;
	}

	// 復帰用
	public boolean remake()
	{
		// Rebuilds from _data without calling release and without adding to aTextureList again.
		// Returns false when _data is null or the rebuild throws.
		try
		{
			if (_data != null)
			{
				if (_data instanceof aImageTextureData)
				{
					// _load uses the sEncryptKey in effect now, not the one from the first load.
					this._load(((aImageTextureData)_data)._filename,((aImageTextureData)_data)._option);
					_load_state = 1;
					bindTexture();
					return true;
				}
				else if (_data instanceof aTextTextureData)
				{
					this._setText(((aTextTextureData)_data)._str,((aTextTextureData)_data)._font_name,((aTextTextureData)_data)._font_size,((aTextTextureData)_data)._align,((aTextTextureData)_data)._w,((aTextTextureData)_data)._h);
					_load_state = 1;
					bindTexture();
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * These overloads fill in option 0 and no imgcut file, then go through
	 * load(filename,imgcut,option).
	 */
	public boolean load(String filename)
	{
		return load(filename,0);
	}

	public boolean load(String filename,int option)
	{
		return load(filename,null,option);
	}

	public boolean load(String filename,String imgcut_filename)
	{
		return load(filename,imgcut_filename,0);
	}

	/**
	 * Decodes filename into a bitmap and hands it to _create; any failure is rethrown to the
	 * caller.
	 */
	void _load(String filename,int option) throws Exception
	{
		try
		{
			// NONCOMPRESSED is always added, so image files never take the ETC1 path; below API
			// 14, DECREASE_COLOR is also forced, which halves bitmap memory.
			if (Build.VERSION.SDK_INT >= 14)
			{
				option |= NONCOMPRESSED;
			}
			else
			{
				option |= (NONCOMPRESSED|DECREASE_COLOR);
			}
			InputStream is = null;

			// LOAD_FROM_DOCUMENTS is tested as a bit and reads from app-private files through
			// openFileInput.
			if ((option & LOAD_FROM_DOCUMENTS) != 0)
			{
				is = aGlobal._global._context.openFileInput(filename);
			}
			else
			{
				// Sources are tried in order: pack file data, a drawable resource named by the
				// file name without its extension, downloaded pack data or else the external files
				// directory, then the resource manager's download. If none applies, is stays null.
				int num= aResourceManager._rm.getDrawable(aString.getFileNameWithoutExtension(filename));

				byte[] auto_fill_data = aPackFile.getInstance().getData(filename);
				if (auto_fill_data != null)
				{
					is = new ByteArrayInputStream(auto_fill_data);
				}
				else if (num != -1)
				{
					is = aGlobal._global._context.getResources().openRawResource(num);
				}
				else if (aSettings.getInstance().DOWNLOADER2_ENABLE)
				{
					byte[] data = aPackFile.getInstance().getDataFromDownloadData(filename);
					if (data != null)
					{
						is = new ByteArrayInputStream(data);
					}
					else
					{
						is = new FileInputStream(aGlobal._global._context.getExternalFilesDir(null).getAbsolutePath()+File.separator+filename);
					}
				}
				else if (aSettings.getInstance().DOWNLOADER_ENABLE)
				{
					is = aResourceManager._rm.load(filename).createInputStream();
				}
			}
			// The whole stream is read into memory in 1 KB chunks because decrypt2 takes a byte
			// array.
			if (sEncryptKey != null)
			{
				byte[] buffer = new byte[1024];
			    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				for(;;)
				{
					int length = is.read(buffer,0,buffer.length);
					if (length == -1)
					{
						break;
					}
					outputStream.write(buffer,0,length);
				}
				is.close();

				is = new ByteArrayInputStream(aUtility.decrypt2(sEncryptKey,outputStream.toByteArray()));
				outputStream.close();
			}
				
			android.graphics.Bitmap bmp= android.graphics.BitmapFactory.decodeStream(is);
			
			is.close();

			_create(bmp,option);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Returns the loadToMemory result. bindTexture uploads only if that load succeeded, since it
	 * acts only in state 1 and a failed load leaves the state at 0 after release.
	 */
	public boolean load(String filename,String imgcut_filename,int option)
	{
		boolean flag = loadToMemory(filename,imgcut_filename,option);
		bindTexture();
		return flag;
	}

	public boolean loadToMemory(String filename,String imgcut_filename)
	{
		return loadToMemory(filename,imgcut_filename,0);
	}

	/**
	 * Releases any previous texture first, then reads the optional imgcut file into _rect and
	 * decodes the image. Returns false on any exception.
	 */
	public boolean loadToMemory(String filename,String imgcut_filename,int option)
	{
		boolean flag=false;
		try
		{
			this.release();

			_option=option;

			if (imgcut_filename != null)
			{
				boolean file_not_found=false;
				InputStream is=null;

				// Opening and closing once only probes whether the asset exists.
				try
				{
					is=aGlobal.getInstance().getContext().getAssets().open(imgcut_filename);
					is.close();
				}
				catch (Exception e)
				{
					file_not_found=true;
				}

				aTextFileStream fs=new aTextFileStream();

				// Same source order as _load, except that assets take the place of drawable
				// resources and there is no resource-manager fallback.
				byte[] auto_fill_data = aPackFile.getInstance().getData(imgcut_filename);
				if (auto_fill_data != null)
				{
					is = new ByteArrayInputStream(auto_fill_data);
				}
				else if (file_not_found == false)
				{
					is=aGlobal.getInstance().getContext().getAssets().open(imgcut_filename);
				}
				else if (aSettings.getInstance().DOWNLOADER2_ENABLE)
				{
					byte[] data = aPackFile.getInstance().getDataFromDownloadData(imgcut_filename);
					if (data != null)
					{
						is = new ByteArrayInputStream(data);
					}
					else
					{
						is = new FileInputStream(aGlobal._global._context.getExternalFilesDir(null).getAbsolutePath()+File.separator+imgcut_filename);
					}
				}
				else
				{
					is = null;
				}
				if (fs.dependentOpenRead(is) == false)
				{
					is.close();
					return false;
				}

				// Three header lines are skipped, then a line whose first field is the rect count
				// n is read, then n lines of x,y,width,height; for example, a count of 2 fills
				// _rect[0] and _rect[1].
				fs.readLine();
				fs.readLine();
				fs.readLine();

				fs.readCSVLine();

				int n=fs.getInt(0);
				_rect=new aRectangle[n];

				for (int i=0;i<n;i++)
				{
					fs.readCSVLine();
					_rect[i]=new aRectangle();
					_rect[i].x=fs.getInt(0);
					_rect[i].y=fs.getInt(1);
					_rect[i].width=fs.getInt(2);
					_rect[i].height=fs.getInt(3);
				}

				fs.close();
				is.close();
			}

			this._load(filename,option);

			_data = new aImageTextureData(filename,option);

			// release removes the texture from this list, so it is listed once.
			aTextureList.getInstance().getList().add(this);

			_load_state = 1;

			flag = true;
		}
		catch (Exception e)
		{
		}
		return flag;
	}

	public aRectangle getRect(int i)
	{
		// _rect is set only by loadToMemory with an imgcut file, so otherwise it may be null or
		// left from an earlier load; i must be below getRectCount.
		return _rect[i];
	}

	public int getRectCount()
	{
		return _rect.length;
	}

	// 暗号化のキー
	public static void enableEncrypt(String key)
	{
		// Applies to every later _load in all textures, including those run by remake.
		sEncryptKey = key;
	}

	public static void disableEncrypt()
	{
		sEncryptKey = null;	
	}

	/**
	 *	テキスト描画用のペイントを設定する。
	*/
	static void setPaint(String font_name,int font_size)
	{
		// One Paint is reused, and any font_name other than the bold and italic constants gets the
		// default typeface. font_name must be non-null, since equals is called on it.
		if (paint == null)
		{
			paint = new Paint();
		}
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		if (font_name.equals(FONT_SYSTEM_BOLD))
		{
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		else if (font_name.equals(FONT_SYSTEM_ITALIC))
		{
			paint.setTypeface(Typeface.create(Typeface.SERIF,Typeface.ITALIC));
		}
		else
		{
			paint.setTypeface(null);
		}
		paint.setTextSize(font_size);
	}

	static public int getTextWidth(String str,int font_size)
	{
		return getTextWidth(str,aTexture.FONT_SYSTEM,font_size);
	}

	static public int getTextWidth(String str,String font_name,int font_size)
	{
		setPaint(font_name,font_size);
		// measureText returns a float and the cast truncates it; for example, 57.8 gives 57.
		return (int)paint.measureText(str);
	}

	static public int getTextHeight(String str,int font_size)
	{
		return getTextHeight(str,aTexture.FONT_SYSTEM,font_size);
	}

	static public int getTextHeight(String str,String font_name,int font_size)
	{
		setPaint(font_name,font_size);
		// ascent is negative, so this is the full line height; for example, ascent -20 and descent
		// 5 give 25.
		return (int)(paint.descent()-paint.ascent());
	}

	public boolean setText(String str,int font_size)
	{
		// The setText overloads default to FONT_SYSTEM, ALIGN_LEFT and w, h of 0, and upload at
		// once; the setTextToMemory overloads use the same defaults but leave the upload to
		// bindTexture.
		return setText(str,aTexture.FONT_SYSTEM,font_size,0,0,0);
	}

	public boolean setText(String str,int font_size,int align)
	{
		return setText(str,aTexture.FONT_SYSTEM,font_size,align,0,0);
	}

	public boolean setText(String str,int font_size,int align,int w,int h)
	{
		return setText(str,aTexture.FONT_SYSTEM,font_size,align,w,h);
	}

	public boolean setText(String str,String font_name,int font_size)
	{
		return setText(str,font_name,font_size,0,0,0);
	}

	public boolean setText(String str,String font_name,int font_size,int align)
	{
		return setText(str,font_name,font_size,align,0,0);
	}

	public boolean setTextToMemory(String str,int font_size)
	{
		return setTextToMemory(str,aTexture.FONT_SYSTEM,font_size,0,0,0);
	}

	public boolean setTextToMemory(String str,int font_size,int align)
	{
		return setTextToMemory(str,aTexture.FONT_SYSTEM,font_size,align,0,0);
	}

	public boolean setTextToMemory(String str,int font_size,int align,int w,int h)
	{
		return setTextToMemory(str,aTexture.FONT_SYSTEM,font_size,align,w,h);
	}

	public boolean setTextToMemory(String str,String font_name,int font_size)
	{
		return setTextToMemory(str,font_name,font_size,0,0,0);
	}

	public boolean setTextToMemory(String str,String font_name,int font_size,int align)
	{
		return setTextToMemory(str,font_name,font_size,align,0,0);
	}

	/**
	 * Draws str in white on a transparent bitmap. Its width is the text width rounded up to a
	 * power of two and its height is the line height; _create then pads the height as well.
	 */
	void _setText(String str,String font_name,int font_size,int align,int w,int h)
	{
		// An empty string is replaced by a space, so there is text to measure and draw.
		if (str.length() == 0)
		{
			str = " ";
		}

		setPaint(font_name,font_size);

		int ww=(int)(paint.measureText(str));

		int hh=1;
		for (;hh < ww;hh*=2);
		
		int height = (int)(paint.descent()-paint.ascent());

		Bitmap bmp = Bitmap.createBitmap(hh,height,Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bmp);

		// Sets the x offset within the padded width; for example, ww 100 gives hh 128, so center
		// draws at 14 and right at 28, and any align other than left or center draws
		// right-aligned. The baseline at -ascent puts the top of the line at row 0.
		if (align == ALIGN_LEFT)
		{
			c.drawText(str,0,(int)(-paint.ascent()),paint);
		}
		else if (align == ALIGN_CENTER)
		{
			c.drawText(str,(hh-ww)/2,(int)(-paint.ascent()),paint);
		}
		else
		{
			c.drawText(str,hh-ww,(int)(-paint.ascent()),paint);
		}

		// The ARGB_8888 bitmap has alpha, so with DECREASE_COLOR _create stores it as ARGB_4444.
		_create(bmp,DECREASE_COLOR);
	}

	public boolean setText(String str,String font_name,int font_size,int align,int w,int h)
	{
		boolean flag = setTextToMemory(str,font_name,font_size,align,w,h);
		bindTexture();
		return flag;
	}

	public boolean setTextToMemory(String str,String font_name,int font_size,int align,int w,int h)
	{
		// Always returns true; unlike loadToMemory, exceptions from drawing reach the caller.
		this.release();

		_setText(str,font_name,font_size,align,w,h);

		_data = new aTextTextureData(str,font_name,font_size,align,w,h);

		aTextureList.getInstance().getList().add(this);

		_load_state = 1;

		return true;
	}

	public int getWidth()
	{
		return _width;
	}

	public int getHeight()
	{
		return _height;
	}

	public boolean isCreated()
	{
		// True from a successful bindTexture until release.
		return _name!=0;
	}

	public void release()
	{
		// Frees the bitmap, deletes the GL texture if one was uploaded, and removes the texture
		// from aTextureList. A second call finds nothing left to do.
		releaseMemory();
		if (_name != 0)
		{
			aGlobal._global._gl.glDeleteTextures(1,new int[]{_name},0);
			_name = 0;
		}
		aTextureList.getInstance().getList().remove(this);
	}
}
