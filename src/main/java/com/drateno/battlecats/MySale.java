/*
 * Keeps two tables keyed by event number, one of int flags and one of boolean free flags, and
 * reads and writes both to a stream in a fixed layout. Lookups return -1 or false for an event
 * with no entry. updateBonusFlag fills the int table from the server item list.
 */
package com.drateno.battlecats;

import com.drateno.library.basic.io.aStream;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class MySale {

	/**
	 * Each bonus constant is a distinct power of two, from 1 through 32.
	 */
	static final int BONUS_DAILY = 1;
	static final int BONUS_STAMP_30 = 2;
	static final int BONUS_1_CLEAR = 4;
	static final int BONUS_2_CLEAR = 8;
	static final int BONUS_3_CLEAR = 16;
	static final int BONUS_KYUSHU_CLEAR = 32;

	static final int SP_NB = 2;
	static final int SP_NK = 200;
	static final int SP_NP = 3;
	static final int SP_OH = 4;
	static final int SP_SN = 5;
	static final int SP_SU = 0;
	static final int SP_TR = 1;
	static final int SP_XA = 6;
	static final int SP_XB = 7;
	static final int SP_XC = 8;
	static final int SP_XD = 9;
	static final int SP_XE = 10;
	static final int SP_XF = 201;
	static final int SP_NTN = 202;
	static final int SP_NTR = 203;
	
	static final int SP_POSTER = 300;

	static final int SP_SALL_RESET_O = 301;
	static final int SP_SALL_RESET_T = 302;

	Hashtable<Integer, Integer> bonus_hash = new Hashtable<Integer, Integer>();
	Hashtable<Integer, Boolean> free_hash = new Hashtable<Integer, Boolean>();

	/**
	 * Replaces both tables with empty ones. loadBonusHash only adds entries, so calling this first
	 * keeps entries that are absent from the stream from surviving.
	 */
	void initBonusHash () {
		bonus_hash = new Hashtable<Integer, Integer>();
		free_hash = new Hashtable<Integer, Boolean>();
	}
	
	void loadBonusHash (aStream stream) {
		// Layout: a count, then that many varint key and value pairs for the int table, then a
		// count and pairs of varint key and boolean. A repeated key keeps its last value.
		int bc = stream.readVariableLengthInt();
		for (int i = 0; i < bc; i++) {
			int event_number = stream.readVariableLengthInt();
			int flag = stream.readVariableLengthInt();
			bonus_hash.put(event_number, flag);
		}
		bc = stream.readVariableLengthInt();
		for (int i = 0; i < bc; i++) {
			int event_number = stream.readVariableLengthInt();
			boolean flag = stream.readBoolean();
			free_hash.put(event_number, flag);
		}
	}
	
	void saveBonusHash (aStream stream) {
		// Writes the layout that loadBonusHash reads. Entry order follows the Hashtable's
		// unspecified iteration, which the reader does not rely on.
		int bc = bonus_hash.size();
		stream.writeVariableLengthInt(bc);
		
		Iterator<?> it = bonus_hash.entrySet().iterator();
		while (it.hasNext()) {
		    Map.Entry<Integer, Integer> e = (Map.Entry<Integer, Integer>)it.next();
			stream.writeVariableLengthInt(e.getKey());
			stream.writeVariableLengthInt(e.getValue());
		}
		bc = free_hash.size();
		stream.writeVariableLengthInt(bc);
		it = free_hash.entrySet().iterator();
		while (it.hasNext()) {
		    Map.Entry<Integer, Boolean> e = (Map.Entry<Integer, Boolean>)it.next();
			stream.writeVariableLengthInt(e.getKey());
			stream.write(e.getValue().booleanValue());
		}
	}

	void setFreeFlag (int event_number, boolean flag) {
		free_hash.put(event_number, flag);
	}
	
	boolean getFreeFlag (int event_number) {
		if (free_hash.containsKey(event_number)) {
			return free_hash.get(event_number);
		}
		return false;
	}

	void setBonusFlag (int event_number, int flag) {
		bonus_hash.put(event_number, flag);
	}

	int getBonusFlag (int event_number) {
		if (bonus_hash.containsKey(event_number)) {
			return bonus_hash.get(event_number);
		}
		return -1;
	}

	void updateBonusFlag (){
		// Every-day items are reset to 2 on each call. Any other event gets 1 only when it has no
		// entry, so a value already stored, for example 0, is kept.
		for (int i = 0; i < ServerDataManager.getInstance().getItemDataCount(); ++i) {
			ServerItemData i_data = ServerDataManager.getInstance().getItemData(i);
			if (i_data.getEveryDayFlag() == true) {
				setBonusFlag(i_data.getEventNumber(), 2);
			} else {
				// only set for events not seen before
				if (!bonus_hash.containsKey(i_data.getEventNumber())) {
					setBonusFlag(i_data.getEventNumber(), 1);
				}
			}
		}
	}
}
