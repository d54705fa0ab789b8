/*
 * Holds the line through two points as slope and intercept, with separate flags where that form
 * fails. The horizontal test comes first, so two identical points yield a horizontal line.
 */
package com.library.utils;

public class LinearFunction {

	private float slope;
	private float intercept;
	private boolean horizontal = false;
	private boolean vertical = false;
	private float verticalX;
	private float horizontalY;

	public LinearFunction(float x1, float y1, float x2, float y2) {

		if (y1 == y2) {

			this.horizontal = true;
			this.horizontalY = y1;
		} else {
			if (x1 == x2) {

				this.vertical = true;
				this.verticalX = x1;
			} else {

				this.slope = (y2 - y1) / (x2 - x1);
				this.intercept = y1 - slope * x1;
			}
		}
	}

	/**
	 * 0 for horizontal and vertical lines, since slope is set only in the general case.
	 */
	public float getSlope() {

		return slope;
	}

	public boolean isHorizontal() {

		return horizontal;
	}

	public boolean isVertical() {

		return vertical;
	}

	public float getY(float x) {

		float y;
		if (horizontal) {
			y = horizontalY;
		} else {

			if (vertical) {

				// A vertical line has no single y, so 0 is returned; getX likewise returns 0 for a
				// horizontal line.
				y = 0;
			} else {

				y = slope * x + intercept;
			}
		}

		return y;
	}

	public float getX(float y) {

		float x;
		if (horizontal) {

			x = 0;
		} else {

			if (vertical) {

				x = verticalX;
			} else {
				x = (y - intercept) / slope;
			}
		}

		return x;
	}
}
