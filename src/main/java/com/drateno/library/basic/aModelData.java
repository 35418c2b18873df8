/*
 * Holds one model part and computes where and how to draw it. Most properties come as a base field
 * plus a second field ending in 2, and the code combines them by sum or product; for example the
 * texture index is _texture + _texture2, and a sum of -1 means no texture or no parent. render()
 * derives the cumulative scale, alpha and matrix from the parent part's values, so the parent must
 * be rendered earlier in the same pass. It leaves the four transformed corners in _v for flush()
 * to draw at an offset, and transform() and the scale helpers reuse that last result.
 */
package com.drateno.library.basic;

public class aModelData {

	int _texture;
	int _imgcut;
	int _x;
	int _y;
	int _angle;
	int _blend;
	int _scale_x;
	int _scale_y;
	int _alpha;
	int _parent;
	int _anchor_x;
	int _anchor_y;
	int _show;
	int _texture2;
	int _imgcut2;
	int _x2;
	int _y2;
	int _angle2;
	int _scale_x2;
	int _scale_y2;
	int _alpha2;
	int _parent2;
	int _anchor_x2;
	int _anchor_y2;
	int _show2;
	int _scale_x_mul;
	int _scale_y_mul;
	int _alpha_mul;
	int _alpha_flush;
	/**
	 * World transform, rebuilt on each render() from the parent's matrix, this part's translation
	 * and its rotation.
	 */
	aTransform _matrix = new aTransform();
	/**
	 * Corner pairs after render(): (0,1) left/first y, (2,3) left/second y, (4,5) right/second y,
	 * (6,7) right/first y.
	 */
	int _v[] = new int[8];
	/**
	 * Scratch output point for each corner transform in render().
	 */
	aPoint __result = new aPoint();
	boolean _render_flag;
	aTransform __rotate_matrix = new aTransform();
	aTransform __trans_matrix = new aTransform();

	void render(aModel model) {
		if (_parent + _parent2 != -1) {
			// Uses long so the triple product can't overflow before the two divisions. With unit
			// 100, scale 100, scale2 50 and parent multiplier 200: 100 * 50 * 200 / 100 / 100 =
			// 100.
			_scale_x_mul = (int) ((long) _scale_x * _scale_x2
					* model._model[_parent + _parent2]._scale_x_mul
					/ model._scale_unit / model._scale_unit);
			_scale_y_mul = (int) ((long) _scale_y * _scale_y2
					* model._model[_parent + _parent2]._scale_y_mul
					/ model._scale_unit / model._scale_unit);
			_alpha_flush = ((int) ((long) _alpha * _alpha2
					* model._model[_parent + _parent2]._alpha_mul
					/ model._alpha_unit / model._alpha_unit));
			_alpha_mul = ((int) ((long) _alpha * _alpha2
					* model._model[_parent + _parent2]._alpha_mul
					/ model._alpha_unit / model._alpha_unit));
		} else {
			// A root part skips the parent factor: 100 * 50 / 100 = 50.
			_scale_x_mul = _scale_x * _scale_x2 / model._scale_unit;
			_scale_y_mul = _scale_y * _scale_y2 / model._scale_unit;
			_alpha_flush = _alpha_mul = _alpha * _alpha2 / model._alpha_unit;
		}
		if (_texture + _texture2 != -1) {
			// Corners run from minus the scaled anchor to that plus the scaled cut size; anchor
			// 10, width 32, multiplier equal to the unit give x from -10 to 22.
			_v[0] = _v[2] = -(_anchor_x + _anchor_x2) * _scale_x_mul
					/ model._scale_unit;
			_v[4] = _v[6] = _v[0] + model._textures[_texture + _texture2]
					.getRect(_imgcut + _imgcut2).width
					* _scale_x_mul / model._scale_unit;
			_v[1] = _v[7] = -(_anchor_y + _anchor_y2) * _scale_y_mul
					/ model._scale_unit;
			_v[3] = _v[5] = _v[1] + model._textures[_texture + _texture2]
					.getRect(_imgcut + _imgcut2).height
					* _scale_y_mul / model._scale_unit;
		}
		// _angle_unit counts as a full turn: angle 90 with unit 360 rotates 90 degrees.
		__rotate_matrix.setRotate(360.0f * (_angle + _angle2) / model._angle_unit);
		if (_parent + _parent2 != -1) {
			// A child's offset is scaled by the parent's multipliers; a root part translates by
			// _x2 and _y2 alone, unscaled.
			__trans_matrix.setTranslate((_x + _x2)
					* model._model[_parent + _parent2]._scale_x_mul
					/ model._scale_unit, (_y + _y2)
					* model._model[_parent + _parent2]._scale_y_mul
					/ model._scale_unit);
		} else {
			__trans_matrix.setTranslate(_x2, _y2);
		}
		// Composed as parent, then translation, then rotation; the parent's _matrix must already
		// be current.
		_matrix.setIdentity();
		if (_parent + _parent2 != -1) {
			_matrix.mul(model._model[_parent + _parent2]._matrix);
		}
		_matrix.mul(__trans_matrix);
		_matrix.mul(__rotate_matrix);
		for (int i = 0; i < 4; ++i) {
			_matrix.transform(_v[i * 2], _v[i * 2 + 1], __result);
			_v[i * 2] = __result.x;
			_v[i * 2 + 1] = __result.y;
		}
	}

	/**
	 * Does nothing without a texture; blend values 0 to 3 map to render modes 0, 1, 3, 4, and
	 * other values keep the current mode.
	 */
	void flush(aModel model, aGraphics g, int x, int y) {
		if (_texture + _texture2 == -1)
			return;
		if (_blend == 0) {
			g.setRenderMode(0);
		} else if (_blend == 1) {
			g.setRenderMode(1);
		} else if (_blend == 2) {
			g.setRenderMode(3);
		} else if (_blend == 3) {
			g.setRenderMode(4);
		}
		// Converts alpha to the 0-255 range: 50 with unit 100 gives 127.
		g.setImageAlpha(_alpha_flush * 255 / model._alpha_unit);
		try {
			g.drawTransformedImage(model._textures[_texture + _texture2],
					_v[0] + x, _v[1] + y, _v[2] + x, _v[3] + y, _v[4] + x,
					_v[5] + y, _v[6] + x, _v[7] + y, _imgcut + _imgcut2);
		} catch (Exception ex) {
		}
	}

	/**
	 * Maps a point in the part's image coordinates through the anchor, the scale and the matrix
	 * from the last render(), writing into result.
	 */
	public void transform(aModel model, int x, int y, aPoint result) {
		_matrix.transform((x - _anchor_x - _anchor_x2) * _scale_x_mul
				/ model._scale_unit, (y - _anchor_y - _anchor_y2)
				* _scale_y_mul / model._scale_unit, result);
	}

	/**
	 * Applies the cumulative x scale: multiplier 50, unit 100 and input 200 give 100.
	 */
	public int transformScaleX(aModel model, int scale_x) {
		return _scale_x_mul * scale_x / model._scale_unit;
	}

	public int transformScaleY(aModel model, int scale_y) {
		return _scale_y_mul * scale_y / model._scale_unit;
	}

	/**
	 * Getters and setters touch only the base fields, not the second values added at render time.
	 */
	public int getTextureNumber() {
		return _texture;
	}

	public int getImageCutNumber() {
		return _imgcut;
	}

	public int getAlpha() {
		return _alpha;
	}

	public int getAngle() {
		return _angle;
	}

	public void setTextureNumber(int texture) {
		_texture = texture;
	}

	public void setImageCutNumber(int imgcut) {
		_imgcut = imgcut;
	}

	public void setAlpha(int alpha) {
		_alpha = alpha;
	}

	public void setAngle(int angle) {
		_angle = angle;
	}

	public void setScale(int x, int y) {
		_scale_x = x;
		_scale_y = y;
	}
}
