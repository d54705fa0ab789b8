/*
 * A view Animation that carries a transformation matrix from a start to an end matrix. It
 * interpolates each of the nine matrix values linearly by the interpolated time. Both matrices are
 * copied into private Matrix objects and value arrays, at construction or through the setters.
 * currentValues is reloaded from the start matrix whenever either end changes.
 */
package com.library.utils;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MatrixAnimation extends Animation {

	private Matrix startMatrix = new Matrix();
	private Matrix endMatrix = new Matrix();
	private float[] startValues = new float[9];
	private float[] endValues = new float[9];
	private float[] currentValues = new float[9];

	public MatrixAnimation(Matrix start, Matrix end) {

		startMatrix.set(start);
		startMatrix.getValues(startValues);
		startMatrix.getValues(currentValues);

		endMatrix.set(end);
		endMatrix.getValues(endValues);
	}

	public void setStartMatrix(Matrix matrix) {

		startMatrix.set(matrix);
		startMatrix.getValues(startValues);
		startMatrix.getValues(currentValues);
	}

	public void setEndMatrix(Matrix matrix) {

		endMatrix.set(matrix);
		endMatrix.getValues(endValues);
		startMatrix.getValues(currentValues);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		if (t == null) {
			return;
		}

		float start;
		float end;
		for (int i = 0; i < 9; i++) {

			start = startValues[i];
			end = endValues[i];
			// Entries equal at both ends are never rewritten, so they keep the start value loaded
			// into currentValues.
			if (start != end) {
				// Scale 1 to 3 at time 0.5 gives 2.
				currentValues[i] = start + interpolatedTime * (end - start);
			}
		}
		t.getMatrix().setValues(currentValues);
	}

	@Override
	public boolean willChangeBounds() {

		return true;
	}

	@Override
	public boolean willChangeTransformationMatrix() {

		return true;
	}
}
