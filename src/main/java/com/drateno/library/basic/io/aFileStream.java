/*
 * Stores named binary records as Base64 strings in the private SharedPreferences file "save",
 * keyed by record name, and reads them back as big-endian primitives through a DataInputStream. A
 * write session is openWrite, an optional enableMD5, a series of write calls buffered in memory,
 * then close, which is the only step that persists anything. A read session is openRead or
 * dependentOpenRead, then optionally enableMD5 and verifyMD5, then reads in the same order and
 * types as written. I/O errors are swallowed, so readers get 0, false or null instead of
 * exceptions.
 */
package com.drateno.library.basic.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aSettings;
import com.drateno.library.basic.aUtilityBase;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class aFileStream extends aStream{
	
	/**
	 * When non-null, holds the key bytes followed by a copy of every written byte, so its MD5
	 * covers key plus payload. Null means no digest is kept.
	 */
	ByteArrayOutputStream mByteArrayOutputStreamMD5;
	
	ByteArrayInputStream mByteArrayInputStream;
	ByteArrayOutputStream mByteArrayOutputStream;
	
	DataInputStream mDataInputStream;
	DataOutputStream mDataOutputStream;
	
	/**
	 * Preference key under which close stores the buffered output; only openWrite sets it.
	 */
	String mFilename=null;
	
	public aFileStream(){
		
	}
	
	/**
	 * Clears the digest buffer as well, so enableMD5 must come after openRead or openWrite, not
	 * before.
	 */
	void init(){
		mDataInputStream=null;
		mDataOutputStream=null;
		mByteArrayOutputStreamMD5 = null;
	}
	
	public boolean openRead(String filename){	
		boolean ok = false;
		init();
		
		SharedPreferences sp = aGlobal.getInstance().getContext().getSharedPreferences("save",Context.MODE_PRIVATE);
		String data = sp.getString(filename, "");
		// A missing key and a stored empty string both reach here as "", so both return false and
		// leave no input stream.
		if(data.length()!=0){
			mByteArrayInputStream = new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT));
			mDataInputStream = new DataInputStream(mByteArrayInputStream);
			
			ok=true;
		}
	
		return ok;
	}

	/**
	 * Reads from a caller-supplied stream instead of the preferences store; close will also close
	 * that stream.
	 */
	public boolean dependentOpenRead(InputStream inputStream){
		boolean ok=false;
		try {
			init();
			mDataInputStream = new DataInputStream(inputStream);
			ok=true;
		}catch(Exception e){}
		return ok;
	}
	
	public byte readByte(){
		byte data=0;
		try {
			data=mDataInputStream.readByte();
		}catch(Exception e){}
	
		return data;
	}
	
	public boolean readBoolean(){
		boolean data=false;
		try {
			data=mDataInputStream.readBoolean();
		}catch(Exception e){}
	
		return data;
	}
	
	public short readShort(){
		short data=0;
		try {
			data=mDataInputStream.readShort();
		}catch(Exception e){}
	
		return data;
	}
	
	public int readInt(){
		int data=0;
		try {
			data=mDataInputStream.readInt();
		}catch(Exception e){}
		
		return data;
	}
	
	/**
	 * Decodes the writeVariableLengthInt format: 7 bits per byte, most significant group first,
	 * high bit set while more bytes follow, at most 4 bytes (28 bits). Example: 0x82 gives 2, then
	 * 0x2C gives (2<<7)|0x2C = 300. Any read error returns 0.
	 */
	public int readVariableLengthInt(){
		int data = 0;
		 int data2;
		try {
			for(int i = 0; i < 4; i++){
				data <<= 7;
				int readData = mDataInputStream.readUnsignedByte();
				data2 = readData;
				data |= (byte) (data2 & 0x7f);
				if((readData & 0x80) == 0)
					break;
			}
		} catch (Exception e) {
			data = 0;
		}
		return data;
	}
	
	public float readFloat(){
		float f = 0;
		try {
			f=mDataInputStream.readFloat();
		}catch(Exception e){}
		return f;
	}
	
	public double readDouble(){
		double d=0;
		try {
			d=mDataInputStream.readDouble();
		}catch(Exception e){}
		return d;
	}
	
	public long readLong(){
		long l=0;
		try {
			l=mDataInputStream.readLong();
		}catch(Exception e){}
		return l;
	}
	
	/**
	 * Expects the int byte-count prefix from write(String). Bytes are decoded with the platform
	 * default charset, a zero count gives "", and a failed read gives null.
	 */
	public String readString(){
		String data=null;
		try {
		
				int len = mDataInputStream.readInt();
			
				if(len==0){
					data="";
				}else{				
					byte[] pData = new byte[len];
					mDataInputStream.readFully(pData);
					data = new String(pData);
				}
	
		}catch(Exception e){
			
		}
		
		return data;
	}
	
	public byte[] readData(){
		return readData(-1);
	}
	
	/**
	 * With -1, returns everything left in the stream. After an MD5-protected write, that includes
	 * the trailing 32-byte digest. Otherwise it fills a len-byte array with readFully.
	 */
	public byte[] readData(int len){
		  byte[] readData = null;
		  try {
			  if(len==-1){
				  ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  
			  	  byte[] temp = new byte[1024];
			  	  int temp_len=0;
				  do{
					  temp_len = mDataInputStream.read(temp);
					  if(temp_len!=-1){
						  baos.write(temp, 0, temp_len);
					  }
				  }while(temp_len!=-1);
				  
				  readData = baos.toByteArray();
				  baos.close();
				 
			}else{
				readData = new byte[len];
				mDataInputStream.readFully(readData);
			}
		  }catch(Exception e){}
	
		  return readData;
	  }
	
	public void skip(int len){
		 try {
			 mDataInputStream.skip(len);
		  }catch(Exception e){}
	}
	
	/**
	 * Only prepares an in-memory buffer; nothing reaches storage until close.
	 */
	public boolean openWrite(String filename){
		boolean ok=false;
		try {
			init();
			
			mFilename = filename;
			mByteArrayOutputStream = new ByteArrayOutputStream();
			
			mDataOutputStream = new DataOutputStream(mByteArrayOutputStream);
			ok=true;
		}catch(Exception e){}
		return ok;
	}
	
	/**
	 * Each write method copies into the digest buffer the same big-endian bytes that
	 * DataOutputStream emits, so the digest matches the stored payload byte for byte.
	 */
	public void write(byte data){
		try {
			mDataOutputStream.writeByte(data);
			if(mByteArrayOutputStreamMD5 !=null){
				mByteArrayOutputStreamMD5.write(data);
			}
		}catch(Exception e){}
	}
	
	public void write(boolean data){
		try {
			mDataOutputStream.writeBoolean(data);
			if(mByteArrayOutputStreamMD5 !=null){
				mByteArrayOutputStreamMD5.write(data?1:0);
			}
		}catch(Exception e){}
	}
	
	public void write(short data){
		try {
			mDataOutputStream.writeShort(data);
			if(mByteArrayOutputStreamMD5 !=null){
				mByteArrayOutputStreamMD5.write((data>>8)&0xff);
				mByteArrayOutputStreamMD5.write((data>>0)&0xff);
			}
		}catch(Exception e){}
	}
	
	public void write(int data){
		try {
			mDataOutputStream.writeInt(data);
			if(mByteArrayOutputStreamMD5 !=null){
				mByteArrayOutputStreamMD5.write((data>>24)&0xff);
				mByteArrayOutputStreamMD5.write((data>>16)&0xff);
				mByteArrayOutputStreamMD5.write((data>>8)&0xff);
				mByteArrayOutputStreamMD5.write((data>>0)&0xff);
			}
		}catch(Exception e){}
	}
	
	/**
	 * Encodes 7-bit groups, most significant first, with 0x80 set on every byte except the last.
	 * Example for 300: the loop stores 0x2C|0x8000 at byte 0 and shifts data to 2. The 2 lands at
	 * byte 1, where the continuation bit already sits, giving temp 0x822C, which is emitted as
	 * 0x82 0x2C.
	 */
	public void writeVariableLengthInt(int data){
		int temp = 0;
		int len = 0;
		int data2;
		while(data >= 0x80) {
			data2 = data;
			// 0x8000 puts the continuation bit on the next higher byte
			int bytes = (data2 & 0x7f | 0x8000);
			temp |= bytes << (len++ * 8);
			data >>= 7;
		}
	      temp |= data << (len * 8);
	      // len becomes the total byte count, and the loop below emits from the highest byte down.
	      int startOffset = ++len;

	      try {
				for(int i = 0; i < len; i++) {
					mDataOutputStream.write((byte)  ((temp >> ((startOffset -i - 1) * 8))&0xff));
					if(mByteArrayOutputStreamMD5 !=null){
						mByteArrayOutputStreamMD5.write((byte)  ((temp >> ((startOffset -i - 1) * 8))&0xff));
					}
				}
		  }catch(Exception e){}
		
	}
	
	public void write(float data){
		try {
			mDataOutputStream.writeFloat(data);
			if(mByteArrayOutputStreamMD5 !=null){
				int intData = Float.floatToIntBits(data);
				mByteArrayOutputStreamMD5.write((intData>>24)&0xff);
				mByteArrayOutputStreamMD5.write((intData>>16)&0xff);
				mByteArrayOutputStreamMD5.write((intData>>8)&0xff);
				mByteArrayOutputStreamMD5.write((intData>>0)&0xff);
			}
		}catch(Exception e){}
	}
	
	public void write(double data){
		try {
			mDataOutputStream.writeDouble(data);
			if(mByteArrayOutputStreamMD5 !=null){
				long longData = Double.doubleToLongBits(data);
				mByteArrayOutputStreamMD5.write((byte)((longData>>56)&0xff));
				mByteArrayOutputStreamMD5.write((byte)((longData>>48)&0xff));
				mByteArrayOutputStreamMD5.write((byte)((longData>>40)&0xff));
				mByteArrayOutputStreamMD5.write((byte)((longData>>32)&0xff));
				mByteArrayOutputStreamMD5.write((byte)((longData>>24)&0xff));
				mByteArrayOutputStreamMD5.write((byte)((longData>>16)&0xff));
				mByteArrayOutputStreamMD5.write((byte)((longData>>8)&0xff));
				mByteArrayOutputStreamMD5.write((byte)((longData>>0)&0xff));
				
			}
		}catch(Exception e){}
	}
	
	public void write(long data){
		try {
			mDataOutputStream.writeLong(data);
			if(mByteArrayOutputStreamMD5 !=null){
				mByteArrayOutputStreamMD5.write(((byte)(data>>56))&0xff);
				mByteArrayOutputStreamMD5.write(((byte)(data>>48))&0xff);
				mByteArrayOutputStreamMD5.write(((byte)(data>>40))&0xff);
				mByteArrayOutputStreamMD5.write(((byte)(data>>32))&0xff);
				mByteArrayOutputStreamMD5.write(((byte)(data>>24))&0xff);
				mByteArrayOutputStreamMD5.write(((byte)(data>>16))&0xff);
				mByteArrayOutputStreamMD5.write(((byte)(data>>8))&0xff);
				mByteArrayOutputStreamMD5.write(((byte)(data>>0))&0xff);
			}
		}catch(Exception e){}
	}
	
	/**
	 * The byte-count prefix goes through write(int), so it also feeds the digest. The bytes
	 * themselves use the platform default charset, which readString mirrors.
	 */
	public void write(String data){
		try {
			byte[] a = data.getBytes();	
			write(a.length);

			if(a.length>0){
				mDataOutputStream.write(a);
				if(mByteArrayOutputStreamMD5 !=null){
					mByteArrayOutputStreamMD5.write(a);
				}
			}
		}catch(Exception e){
			System.out.println("e   "+e);
		}
	}
	
	public void write(byte[] data){
		try {
			mDataOutputStream.write(data);
			if(mByteArrayOutputStreamMD5 !=null){
				mByteArrayOutputStreamMD5.write(data);
			}
		}catch(Exception e){}
	}
	
	/**
	 * Uses the project name as the digest key.
	 */
	public void enableMD5(){
		enableMD5(aSettings.getInstance().PROJECT_NAME);
	}
	
	/**
	 * The key leads the digest buffer but is never written to the output, so reader and writer
	 * must use the same key. A null key falls back to the project name.
	 */
	public void enableMD5(String key){
		try {
			mByteArrayOutputStreamMD5 = new ByteArrayOutputStream();
			if(key==null){
				mByteArrayOutputStreamMD5.write(aSettings.getInstance().PROJECT_NAME.getBytes());
			}else{
				mByteArrayOutputStreamMD5.write(key.getBytes());
			}
		}catch(Exception e){}
	}
	
	/**
	 * Needs enableMD5 with the writer's key first; otherwise the null buffer makes it return
	 * false. It drains the remaining input, then rebuilds the input stream over those same bytes
	 * so later reads resume where they were. It compares the MD5 of key plus all but the last 32
	 * bytes against those last 32 bytes read as text. Input shorter than 32 bytes fails.
	 */
	public boolean verifyMD5(){
		 boolean ok = false;
		 try {
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  byte[] temp = new byte[1024];
			  int temp_len = 0;
			  
			  do{
					  temp_len = mDataInputStream.read(temp);
					  if(temp_len!=-1){
						  baos.write(temp, 0, temp_len);
					  }
			  }while(temp_len!=-1);
					  
			  byte[] fileData = baos.toByteArray();
			  baos.close();
			  mDataInputStream.close();
			  mDataInputStream = new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(fileData)));
			  
			  if(fileData.length >= 32){
				  mByteArrayOutputStreamMD5.write(fileData, 0, fileData.length - 32);
				  byte[] fileMD5Data = mByteArrayOutputStreamMD5.toByteArray();
				  String md5 = aUtilityBase.md5(fileMD5Data, fileMD5Data.length);
				  String localFileMD5 = new String(fileData, fileData.length - 32, 32);
				  ok = md5.equals(localFileMD5);
			  }
		 }catch(Exception e){}
		 return ok;
	}
	
	/**
	 * Hashes the whole decoded record, including any digest trailer. Returns null when the key is
	 * absent or decoding fails.
	 */
	public static String getHash(String filename){
		try {
			SharedPreferences sp = aGlobal.getInstance().getContext().getSharedPreferences("save",Context.MODE_PRIVATE);
			if (!sp.contains(filename)) return null;
			byte[] fileData = Base64.decode(sp.getString(filename, ""), Base64.DEFAULT);
			return aUtilityBase.md5(fileData, fileData.length);
		}catch(Exception e){}
		return null;
	}
	
	public static boolean isExists(String filename){
		 SharedPreferences pref = aGlobal.getInstance().getContext().getSharedPreferences("save", Context.MODE_PRIVATE);
		 return pref.contains(filename);
	}
	/**
	 * Returns true only if the key existed; commit writes synchronously.
	 */
	public static boolean remove(String fileName) {
		boolean res = false;
		try {
			SharedPreferences pref = aGlobal.getInstance().getContext()
					.getSharedPreferences("save", Context.MODE_PRIVATE);
			if (pref.contains(fileName)) {
				SharedPreferences.Editor editor = pref.edit();
				editor.remove(fileName);
				editor.commit();
				res = true;
			}
		} catch (Exception e) {
		}
		return res;
	}
	/**
	 * An open input takes precedence and is simply closed. Otherwise the digest of key plus
	 * payload is appended, and the whole buffer is Base64-encoded and committed under mFilename,
	 * replacing any earlier record. The digest buffer is dropped in both cases.
	 */
	@Override
	public void close(){
		try {
			if(mDataInputStream!=null){
				mDataInputStream.close();
				mDataInputStream=null;
				mByteArrayInputStream=null;  
			}else if(mDataOutputStream!=null){
				if(mByteArrayOutputStreamMD5 !=null){

					byte[] fileData = mByteArrayOutputStreamMD5.toByteArray();
					mDataOutputStream.write(aUtilityBase.md5(fileData, fileData.length).getBytes());
				}
				
				SharedPreferences sp = aGlobal.getInstance().getContext().getSharedPreferences("save",Context.MODE_PRIVATE);
				SharedPreferences.Editor edt = sp.edit();
				edt.putString(mFilename, Base64.encodeToString(mByteArrayOutputStream.toByteArray(), 0, mByteArrayOutputStream.size(), Base64.DEFAULT));
				edt.commit();
				
				mDataOutputStream.close();
				mDataOutputStream=null;
				mByteArrayOutputStream=null;
			}
			
			if(mByteArrayOutputStreamMD5 !=null){
				mByteArrayOutputStreamMD5.close();
				mByteArrayOutputStreamMD5 = null;
			}
			
		}catch(Exception e){}
	}

}
