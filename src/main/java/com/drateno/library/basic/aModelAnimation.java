/*
 * Loads a text animation file into per-model tracks of keyframes and derives timing values from
 * them. load() skips one line, reads a version number and a track count, then for each track reads
 * a line of model, type and loop count, a keyframe count, and that many keyframe lines.
 * getLength() and getInterval() scan the loaded tracks. release() drops them, and load() calls it
 * first, so a file that cannot be opened leaves no data behind.
 */
package com.drateno.library.basic;

import com.drateno.library.basic.io.aResourceTextFileStream;

public class aModelAnimation {

	aModelAnimationData[] _data;
	int _data_n;

	/**
	 * Returns false only when the file cannot be opened; a non-numeric version line makes
	 * Integer.parseInt throw NumberFormatException out of this method.
	 */
	public boolean load(String filename) {
		aResourceTextFileStream fs = new aResourceTextFileStream();

		release();

		boolean result;

		if (fs.openRead(filename)) {
			result = true;

			// バージョンの読み込み
			fs.readLine();
			int version = Integer.parseInt(fs.readLine());

			// アニメーションデータの読み込み
			fs.readCSVLine();
			_data_n = fs.getInt(0);
			_data = new aModelAnimationData[_data_n];

			for (int i = 0; i < _data_n; i++) {
				fs.readCSVLine();
				_data[i] = new aModelAnimationData();
				_data[i]._model = fs.getInt(0);
				_data[i]._type = fs.getInt(1);
				_data[i]._loop = fs.getInt(2);

				fs.readCSVLine();
				_data[i]._keyframe_n = fs.getInt(0);
				_data[i]._keyframe = new aModelKeyframe[_data[i]._keyframe_n];

				for (int j = 0; j < _data[i]._keyframe_n; j++) {
					fs.readCSVLine();
					_data[i]._keyframe[j] = new aModelKeyframe();
					_data[i]._keyframe[j]._frame = fs.getInt(0);
					_data[i]._keyframe[j]._value = fs.getInt(1);
					_data[i]._keyframe[j]._type = fs.getInt(2);
					// レベルチェックはバージョン1から対応
					if (version >= 1) {
						_data[i]._keyframe[j]._level = fs.getInt(3);
					} else {
						_data[i]._keyframe[j]._level = 0;
					}
				}
			}

			fs.close();
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Each track lasts its last frame plus (last - first) * (loop - 1) + 1, and the result is the
	 * largest of these. For example, keyframes at 0 and 30 with loop 3 give 30 + 30 * 2 + 1 = 91.
	 * A track with loop -1 makes the result -1 at once, tracks without keyframes are skipped, and
	 * nothing loaded gives 0.
	 */
	public int getLength() {
		int length = 0;

		for (int i = 0; i < _data_n; i++) {
			if (_data[i]._loop == -1) {
				// 無限ループの場合
				length = -1;
				break;
			}

			if (_data[i]._keyframe_n != 0) {
				int tmp = _data[i]._keyframe[_data[i]._keyframe_n-1]._frame
						+ (_data[i]._keyframe[_data[i]._keyframe_n-1]._frame
								- _data[i]._keyframe[0]._frame) * (_data[i]._loop-1) + 1;

				if (tmp > length) {
					length = tmp;
				}
			}
		}

		return length;
	}

	/**
	 * Largest last-keyframe frame over all tracks, ignoring loop counts; 0 when nothing is loaded.
	 */
	public int getInterval() {
		int length = 0;

		for (int i = 0; i < _data_n; i++) {
			if (_data[i]._keyframe_n != 0) {
				int tmp = _data[i]._keyframe[_data[i]._keyframe_n-1]._frame;

				if (tmp > length) {
					length = tmp;
				}
			}
		}

		return length;
	}

	public void release() {
		_data = null;
		_data_n = 0;
	}
}
