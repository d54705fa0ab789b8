/*
 * Draws a slide icon on each change point of a collage and finds which point a touch lands on. The
 * point list is set from outside and read both by onDraw and by findNearestPoint, so both use the
 * same coordinates. Horizontal points show the icon turned a quarter turn. A hit test returns the
 * nearest point within a fixed radius and reports the offset from the touch to that point.
 */
package com.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.module.collage.bean.CollageChangePoint;
import com.module.collage.bean.Vector2D;

import java.util.List;

import com.library.utils.DimenUtils;

public class CollageChangePointView extends View {
    private Paint paint;
    private Bitmap bitmap;
    private int bitmapHalfWidth;
    private int bitmapHalfHeight;
    private List<CollageChangePoint> points;
    /**
     * Hit radius of 20 dp converted to pixels; touches farther than this from every point select
     * nothing.
     */
    private final static int touchRadius = DimenUtils.dp2px(20);

    public CollageChangePointView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_collage_slide);
        // Half sizes are used to shift the icon so its center, not its top-left corner, sits on
        // the point.
        bitmapHalfWidth = bitmap.getWidth() / 2;
        bitmapHalfHeight = bitmap.getHeight() / 2;
    }

    public void setCollageChangePointList(List<CollageChangePoint> list) {
        points = list;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points != null && points.size() > 0) {
            for (CollageChangePoint point : points) {
                canvas.save();
                canvas.translate(point.posX, point.posY);
                // Rotation happens around the point itself, and the following half-size shift is
                // then applied in the rotated frame, so the turned icon stays centered on the
                // point.
                if (point.orientation == CollageChangePoint.Orientation.horizontal) {
                    canvas.rotate(90);
                    canvas.translate(-bitmapHalfWidth, -bitmapHalfHeight);
                } else {
                    canvas.translate(-bitmapHalfWidth, -bitmapHalfHeight);
                }
                canvas.drawBitmap(bitmap, 0, 0, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Returns the index of the closest point if it lies within touchRadius, else -1, and writes
     * point minus touch into offsetPoint; e.g. a touch at (100,100) and a point at (110,100) gives
     * distance 10 and offset (10,0) when 10 px is within the radius.
     */
    public int findNearestPoint(Point touchPoint, Vector2D offsetPoint) {
        if (touchPoint == null || offsetPoint == null) {
            return -1;
        }
        float dis = -1;
        int nearIndex = -1;
        if (points != null && points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                float tmpD = (float) Math.sqrt(Math.pow(Math.abs(touchPoint.x - points.get(i).posX), 2) + Math.pow(Math.abs(touchPoint.y - points.get(i).posY), 2));
                // -1 marks that no distance is stored yet; the strict less-than below keeps the
                // earlier index when two points are equally close.
                if (dis == -1) {
                    dis = tmpD;
                    nearIndex = i;
                } else if (tmpD < dis) {
                    dis = tmpD;
                    nearIndex = i;
                }
            }
        }
        if (dis <= touchRadius && nearIndex != -1) {
            offsetPoint.set(points.get(nearIndex).posX - touchPoint.x, points.get(nearIndex).posY - touchPoint.y);
            return nearIndex;
        } else {
            return -1;
        }
    }
}
