/*
 * Plane-geometry helpers on float screen coordinates. They compute the angle at one point between
 * two others, a quadrant number for a point relative to an origin, and the direction angle of a
 * LinearFunction within a quadrant. They also give the bounding box of four points and the
 * Euclidean distance. getQuadrantAngle expects the quadrant numbering of getQuadrant, which treats
 * negative y as up, as on screen.
 */
package com.library.utils;

import android.graphics.RectF;

public class GeometryUtils {

	public static double computeAngle(float targetX, float targetY,
			float pivotX, float pivotY, float anchorX, float anchorY) {

		float dis1 = anchorX - pivotX;
		float dis2 = anchorY - pivotY;
		double c = Math.sqrt(dis1 * dis1 + dis2 * dis2);

		dis1 = anchorX - targetX;
		dis2 = anchorY - targetY;
		double a = Math.sqrt(dis1 * dis1 + dis2 * dis2);

		dis1 = targetX - pivotX;
		dis2 = targetY - pivotY;
		double b = Math.sqrt(dis1 * dis1 + dis2 * dis2);

		// Law of cosines for the angle at the target. For target (0,0), pivot (1,0) and anchor
		// (0,1): c=√2, a=1, b=1, so the cosine is 0 and the angle is 90°. Clamping keeps float
		// rounding from pushing the value past ±1, where acos returns NaN.
		double consine = (a * a + b * b - c * c) / (2 * a * b);
		consine = Math.max(consine, -1);
		consine = Math.min(consine, 1);
		double angleAMB = Math.acos(consine);
		angleAMB = Math.toDegrees(angleAMB);

		return angleAMB;
	}

	public static double getQuadrantAngle(LinearFunction linearF, int quadrant) {

		double angle;
		// Horizontal and vertical lines have no usable slope, so the angle is taken from the
		// quadrant alone.
		if (linearF.isVertical() || linearF.isHorizontal()) {

			switch (quadrant) {
			case 1:
				angle = 0;
				break;
			case 2:
				angle = 90;
				break;
			case 3:
				angle = 180;
				break;
			case 4:
				angle = 270;
				break;
			default:
				angle = 0;
			}
		} else {
			// The slope's magnitude is folded into the quadrant. Slope 1 gives 45, then 135 in
			// quadrant 2, 225 in quadrant 3 and 315 in quadrant 4.
			angle = Math.abs(Math.toDegrees(Math.atan(linearF.getSlope())));

			switch (quadrant) {
			case 1:

				break;
			case 2:
				angle = 180 - angle;
				break;
			case 3:
				angle += 180;
				break;
			case 4:
				angle = 360 - angle;
				break;
			}
		}
		return angle;
	}

	public static RectF unionBounds(float[] v1, float[] v2, float[] v3,
			float[] v4) {

		RectF bounds = new RectF();
		bounds.set(v1[0], v1[1], v1[0], v1[1]);
		bounds.union(v2[0], v2[1]);
		bounds.union(v3[0], v3[1]);
		bounds.union(v4[0], v4[1]);

		return bounds;
	}

	public static double distance(float x1, float y1, float x2, float y2) {

		double distance = Math.sqrt(Math.pow(x1 - x2, 2)
				+ Math.pow(y1 - y2, 2));
		return distance;
	}

	/**
	 * @return 0 if [x,y] is the origin
	 */
	public static int getQuadrant(float x, float y) {

		// Each half-axis belongs to exactly one quadrant. For example, (5,0) gives 1 and (0,-5)
		// gives 2.
		int quadrant = 0;

		if (x > 0 && y <= 0) {

			quadrant = 1;
		} else if (x <= 0 && y < 0) {

			quadrant = 2;
		} else if (x < 0 && y >= 0) {

			quadrant = 3;
		} else if (x >= 0 && y > 0) {

			quadrant = 4;
		}

		return quadrant;
	}
}
