/*
 * Pins down GeometryUtils, LinearFunction and MatrixAnimation with small exact numbers. Angles and
 * quadrants are checked in screen coordinates, where y grows downward. LinearFunction is checked
 * solving for either axis and on vertical, horizontal and single-point lines. MatrixAnimation is
 * checked interpolating all nine matrix values.
 */
package com.library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The geometry the sticker handles, collage edges and cell animations are computed with. */
@RunWith(RobolectricTestRunner.class)
public class GeometryRulesTest {

    @Test
    public void anglesAndQuadrantsInScreenCoordinates() {
        // Only (0,0) as the vertex makes the rays to (10,0) and (0,10) meet at 90 degrees, so the
        // first pair is the vertex.
        assertEquals(90, GeometryUtils.computeAngle(0, 0, 10, 0, 0, 10), 1e-9);
        // Coinciding points give NaN instead of an exception.
        assertTrue(Double.isNaN(GeometryUtils.computeAngle(5, 5, 5, 5, 0, 0)));
        // y points down: quadrant 1 is upper right, counted counter-clockwise; each half-axis in one quadrant.
        assertArrayEquals(new int[]{1, 2, 3, 4, 0}, new int[]{GeometryUtils.getQuadrant(1, 0),
                GeometryUtils.getQuadrant(0, -1), GeometryUtils.getQuadrant(-1, 0),
                GeometryUtils.getQuadrant(0, 1), GeometryUtils.getQuadrant(0, 0)});
        LinearFunction diagonal = new LinearFunction(0, 0, 1, 1);
        // The line y=x reads 135 degrees in quadrant 2 and 315 in quadrant 4, on opposite sides of
        // the same line.
        assertEquals(135, GeometryUtils.getQuadrantAngle(diagonal, 2), 1e-9);
        assertEquals(315, GeometryUtils.getQuadrantAngle(diagonal, 4), 1e-9);
        // The vertical line x=3 gives 180 in quadrant 3.
        assertEquals(180, GeometryUtils.getQuadrantAngle(new LinearFunction(3, 0, 3, 5), 3), 1e-9);
        // The union spans the smallest and largest x (-2 and 4) and the smallest and largest y (0
        // and 7) of the four points.
        assertEquals(new RectF(-2, 0, 4, 7), GeometryUtils.unionBounds(new float[]{0, 0},
                new float[]{4, 1}, new float[]{-2, 5}, new float[]{1, 7}));
    }

    @Test
    public void linesSolveForEitherAxisAndAxisAlignedOnesGiveZero() {
        LinearFunction line = new LinearFunction(0, 1, 2, 5);
        // Through (0,1) and (2,5) the slope is 2 and the intercept 1, so y(3)=7 and x(7)=3.
        assertEquals(7, line.getY(3), 1e-6);
        assertEquals(3, line.getX(7), 1e-6);
        LinearFunction vertical = new LinearFunction(4, 0, 4, 9);
        assertEquals(4, vertical.getX(123), 0);
        // A vertical line returns its x for any y, and 0 from getY.
        assertEquals(0, vertical.getY(4), 0);
        // Two identical points count as horizontal.
        LinearFunction point = new LinearFunction(2, 2, 2, 2);
        assertTrue(point.isHorizontal() && !point.isVertical());
        assertEquals(2, point.getY(50), 0);
    }

    @Test
    public void matrixAnimationMovesEveryValueLinearly() {
        Matrix end = new Matrix();
        end.setScale(3, 3);
        end.postTranslate(10, -20);
        MatrixAnimation animation = new MatrixAnimation(new Matrix(), end);
        Transformation t = new Transformation();
        animation.applyTransformation(0.5f, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // Halfway from identity, each entry is the mean: scale 1 to 3 gives 2, translation 0 to 10
        // gives 5 and 0 to -20 gives -10.
        assertArrayEquals(new float[]{2, 0, 5, 0, 2, -10, 0, 0, 1}, values, 1e-6f);
    }
}
