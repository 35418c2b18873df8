/*
 * Holds a 3x3 row-major matrix for 2D affine transforms. Each set method overwrites all nine
 * entries, mul composes with another transform in place, and transform maps an integer point
 * through the top two rows.
 */
package com.drateno.library.basic;

public class aTransform 
{
	/**
	 * Row-major layout: entries 2 and 5 hold the translation, and the setters keep entries 6 to 8
	 * at 0, 0, 1.
	 */
	float matrix[]=new float[9];

	public aTransform()
	{
		setIdentity();
	}

	public void setIdentity()
	{
		matrix[0] = 1.f; matrix[1] = 0.f; matrix[2] = 0.f;
		matrix[3] = 0.f; matrix[4] = 1.f; matrix[5] = 0.f;
		matrix[6] = 0.f; matrix[7] = 0.f; matrix[8] = 1.f;
	}

	public void setRotate(float theta)
	{
		matrix[0] = aMath.cos(theta);matrix[1] = -aMath.sin(theta);matrix[2] = 0.f;
		matrix[3] = aMath.sin(theta);matrix[4] = aMath.cos(theta); matrix[5] = 0.f;
		matrix[6] = 0.f;             matrix[7] = 0.f;              matrix[8] = 1.f;
	}

	public void setScale(float scale_x,float scale_y)
	{
		// Arguments are percentages: 150 becomes a factor of 1.5, and 100 leaves the axis
		// unchanged.
		matrix[0] = scale_x/100;matrix[1] = 0.0f;       matrix[2] = 0.f;
		matrix[3] = 0.0f;       matrix[4] = scale_y/100;matrix[5] = 0.f;
		matrix[6] = 0.f;        matrix[7] = 0.f;        matrix[8] = 1.f;
	}

	public void setTranslate(float translate_x,float translate_y)
	{
		matrix[0] = 1.0f;matrix[1] = 0.0f;       matrix[2] = translate_x;
		matrix[3] = 0.0f;matrix[4] = 1.0f;       matrix[5] = translate_y;
		matrix[6] = 0.f; matrix[7] = 0.0f;       matrix[8] = 1.f;
	}

	/**
	 * Sets this to this × trans, so trans acts first on a point; for example, translate.mul(scale)
	 * scales and then translates. The temporaries keep the old entries until all nine are
	 * computed, which also allows trans to be this.
	 */
	public void mul(aTransform trans)
	{
		float a0 = matrix[0] * trans.matrix[0] + matrix[1] * trans.matrix[3] + matrix[2] * trans.matrix[6];
		float a1 = matrix[0] * trans.matrix[1] + matrix[1] * trans.matrix[4] + matrix[2] * trans.matrix[7];
		float a2 = matrix[0] * trans.matrix[2] + matrix[1] * trans.matrix[5] + matrix[2] * trans.matrix[8];
		
		float a3 = matrix[3] * trans.matrix[0] + matrix[4] * trans.matrix[3] + matrix[5] * trans.matrix[6];
		float a4 = matrix[3] * trans.matrix[1] + matrix[4] * trans.matrix[4] + matrix[5] * trans.matrix[7];
		float a5 = matrix[3] * trans.matrix[2] + matrix[4] * trans.matrix[5] + matrix[5] * trans.matrix[8];

		float a6 = matrix[6] * trans.matrix[0] + matrix[7] * trans.matrix[3] + matrix[8] * trans.matrix[6];
		float a7 = matrix[6] * trans.matrix[1] + matrix[7] * trans.matrix[4] + matrix[8] * trans.matrix[7];
		float a8 = matrix[6] * trans.matrix[2] + matrix[7] * trans.matrix[5] + matrix[8] * trans.matrix[8];

		matrix[0] = a0; matrix[1] = a1; matrix[2] = a2;
		matrix[3] = a3; matrix[4] = a4; matrix[5] = a5;
		matrix[6] = a6; matrix[7] = a7; matrix[8] = a8;
	}

	public void transform(int x,int y,aPoint result)
	{
		// The bottom row is not used, and the cast truncates toward zero: 2.7 gives 2 and -2.7
		// gives -2.
		result.x = (int)(matrix[0] * x + matrix[1] * y + matrix[2]);
		result.y = (int)(matrix[3] * x + matrix[4] * y + matrix[5]);
	}
}
