/*
 * Holds a polygon as an ordered vertex array, with coordinates that computeOffsetPoint treats as
 * fractions where 0 and 1 mark the outer frame, plus a CollageCell style. computeOffsetPoint
 * scales one vertex into pixels and, when a spacing value is given, moves it inward so
 * neighbouring cells are separated. To choose the inward side, it builds the polygon's Path and
 * Region with PolygonPathUtils. copy and clone make a deep copy of the vertices and the style.
 */
package com.module.collage.bean;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.library.utils.GeometryUtils;
import com.library.utils.LinearFunction;

import unnamed.PolygonPathUtils;

/**
 * 点 多边形
 */

public class PointPolygon {
    /**
     * pointCount always mirrors points.length; the constructor and addPoint update both together.
     */
    private Vector2D[] points;
    private int pointCount;
    private CollageCell style = new CollageCell();

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * The varargs array is stored as given, not copied. With no arguments it is an empty array.
     */
    public PointPolygon(Vector2D... points) {
        this.points = points;
        this.pointCount = this.points.length;
    }

    public int getPointCount() {
        return pointCount;
    }

    /**
     * Only the upper bound is checked: an index at or beyond pointCount returns null, while a
     * negative index throws.
     */
    public Vector2D getPoint(int index) {
        if (index < pointCount) {
            return points[index];
        }
        return null;
    }

    public void addPoint(Vector2D point) {
        if (points == null) {
            points = new Vector2D[0];
        }

        // Each add allocates an array one longer and copies the old vertices, so n adds cost O(n²)
        // copies.
        Vector2D[] newPoints = new Vector2D[points.length + 1];
        System.arraycopy(points, 0, newPoints, 0, points.length);
        newPoints[newPoints.length - 1] = point;
        points = newPoints;
        pointCount = points.length;
    }

    public CollageCell getStyle() {
        return style;
    }

    public void setStyle(CollageCell style) {
        this.style = style;
    }

    /**
     * Needs at least one vertex, because on an empty polygon getPoint(0) returns null. For
     * example, vertices (0,0), (1,0) and (0.5,1) give (0,0,1,1).
     */
    public RectF getBounds() {
        RectF rectF = new RectF();
        Vector2D point = getPoint(0);
        float left = point.posX;
        float top = point.posY;
        float right = point.posX;
        float bottom = point.posY;
        for (int i = 1; i < pointCount; i++) {
            point = getPoint(i);
            if (left > point.posX) {
                left = point.posX;
            }
            if (top > point.posY) {
                top = point.posY;
            }
            if (right < point.posX) {
                right = point.posX;
            }
            if (bottom < point.posY) {
                bottom = point.posY;
            }
        }
        rectF.set(left, top, right, bottom);
        return rectF;
    }

    /**
     * 根据像素比例计算偏移后的点的坐标
     *
     * @param index         位置下标
     * @param wPerPxInTotal 宽度 像素/百分比比例
     * @param hPerPxInTotal 高度 像素/百分比比例
     * @param phoThick      照片间隔 比例（0~100）
     * @return 偏移后的点
     */
    public Vector2D computeOffsetPoint(int index, float wPerPxInTotal, float hPerPxInTotal, int phoThick) {
        //不计算偏移,只做根据宽度、高度比例缩放
        if (phoThick == 0) {
            // With no spacing the vertex is only scaled. For example, (0.5,0.25) with factors 800
            // and 600 becomes (400,150).
            Vector2D point = getPoint(index);
            return new Vector2D(point.posX * wPerPxInTotal, point.posY * hPerPxInTotal);
        }
        // phoThick is a percentage of PolygonPathUtils.borderWidth, so 50 gives half the full
        // border.
        float borderWidth = (phoThick / 100f) * PolygonPathUtils.borderWidth;
        //上一个点 被偏移点 下一个点
        Vector2D point1, point2, point3;
        // Neighbours wrap around: vertex 0 takes the last vertex as its previous one, and the last
        // vertex takes vertex 0 as its next one.
        if (index == 0) {
            point1 = getPoint(pointCount - 1);
            point2 = getPoint(index);
            point3 = getPoint(index + 1);
        } else if (index == pointCount - 1) {
            point1 = getPoint(index - 1);
            point2 = getPoint(index);
            point3 = getPoint(0);
        } else {
            point1 = getPoint(index - 1);
            point2 = getPoint(index);
            point3 = getPoint(index + 1);
        }

        //顶点在百分比比例中的坐标
        Vector2D o_point2 = new Vector2D(point2.posX * wPerPxInTotal, point2.posY * hPerPxInTotal);

        //与点相交的两条多边形边 的一次方程
        LinearFunction pointLine1 = new LinearFunction(point1.posX * wPerPxInTotal, point1.posY * hPerPxInTotal, o_point2.posX, o_point2.posY);
        LinearFunction pointLine2 = new LinearFunction(o_point2.posX, o_point2.posY, point3.posX * wPerPxInTotal, point3.posY * hPerPxInTotal);

        //过顶点形成的多边形
        Path path = PolygonPathUtils.createPath(this, wPerPxInTotal, hPerPxInTotal, 0, 0);

        RectF bounds = new RectF();
        Region polygonRegion = new Region();
        Region pureRegion = new Region();
        PolygonPathUtils.fillPath(path, this, wPerPxInTotal, hPerPxInTotal, 0, 0);
        path.computeBounds(bounds, false);
        // The clip region is the path's bounds, truncated to ints, so setPath yields the polygon
        // interior in pixels for the contains() probes below.
        pureRegion.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        polygonRegion.setPath(path, pureRegion);
        float offsetX = 0, offsetY = 0;
        // An edge lying on the outer frame (x or y exactly 0 or 1) shifts the vertex half a border
        // inward: positive from the top or left, negative from the bottom or right. A corner at
        // (0,0) with edges along the top and left gets offsetX = offsetY = borderWidth/2.
        if (pointLine1.isHorizontal()) {//顶点和上一个点所在的线是水平的
            if (point1.posY == 0) {//线的位置是顶部
                offsetY += borderWidth / 2;
            } else if (point1.posY == 1) {//线的位置是底部
                offsetY += -borderWidth / 2;
            }
        } else if (pointLine1.isVertical()) {//顶点和上一个点所在的线是垂直的
            if (point1.posX == 0) {//线的位置是左侧
                offsetX += borderWidth / 2;
            } else if (point1.posX == 1) {//线的位置是右侧
                offsetX += -borderWidth / 2;
            }
        }
        if (pointLine2.isHorizontal()) {//顶点和下一个点所在的线是水平的
            if (point3.posY == 0) {//线的位置是顶部
                offsetY += borderWidth / 2;
            } else if (point3.posY == 1) {//线的位置是底部
                offsetY += -borderWidth / 2;
            }
        } else if (pointLine2.isVertical()) {//顶点和下一个点所在的线是垂直的
            if (point3.posX == 0) {//线的位置是左侧
                offsetX += borderWidth / 2;
            } else if (point3.posX == 1) {//线的位置是右侧
                offsetX += -borderWidth / 2;
            }
        }
        // When both axes shift, the vertex moves diagonally. When only one axis shifts, the vertex
        // slides along whichever adjacent edge is not parallel to that axis, so it stays on the
        // line.
        if (offsetX != 0 && offsetY != 0) {
            o_point2.offset(offsetX, offsetY);
        } else if (offsetX != 0) {//只有x坐标移动
            float newX = o_point2.posX + offsetX;
            o_point2.set(newX, pointLine1.isVertical()
                    ? (pointLine2.isVertical() ? o_point2.posY : pointLine2.getY(newX))
                    : pointLine1.getY(newX));
        } else if (offsetY != 0) {//只有y坐标移动
            float newY = o_point2.posY + offsetY;
            o_point2.set(pointLine1.isHorizontal()
                    ? (pointLine2.isHorizontal() ? o_point2.posX : pointLine2.getX(newY))
                    : pointLine1.getX(newY), newY);
        }

        // 用于判断偏移方向是否落在多边形内的探测点
        Vector2D ceusPoint1 = new Vector2D(o_point2);
        // These are direction vectors from the vertex to each neighbour, in unscaled units. Their
        // quadrants select how getQuadrantAngle reads each edge's angle.
        Vector2D clPoint1 = new Vector2D(point1.posX - point2.posX, point1.posY - point2.posY);
        new Vector2D(0.0F, 0.0F);
        Vector2D crPoint1 = new Vector2D(point3.posX - point2.posX, point3.posY - point2.posY);
        int point_quadrant_3 = GeometryUtils.getQuadrant(clPoint1.posX, clPoint1.posY);
        int point_quadrant_5 = GeometryUtils.getQuadrant(crPoint1.posX, crPoint1.posY);

        double lineAngle1 = GeometryUtils.getQuadrantAngle(pointLine1, point_quadrant_3);
        double lineAngle2 = GeometryUtils.getQuadrantAngle(pointLine2, point_quadrant_5);
        // This is the corner angle folded to at most 180 and halved. d is the distance along the
        // bisector that lies borderWidth/2 from both edges. For a right angle the half-angle is
        // 45°, so with borderWidth 20, d ≈ 10/0.7071 ≈ 14.14.
        double angle = Math.abs(lineAngle2 - lineAngle1);
        double halfAngle = Math.min(angle, 360 - angle) / 2;
        double d = (borderWidth / 2f) / Math.sin(Math.toRadians(halfAngle));
        // 两边夹角的分角线与x轴的夹角
        double angle_x = (lineAngle1 + lineAngle2) / 2;

        float resultX;
        float resultY;
        // For a vertical bisector, a probe is placed d below the vertex; if that pixel is outside
        // the polygon, the move goes up instead.
        if (angle_x == 90 || angle_x == 270) {
            //分割线垂直
            float dy = (float) d;
            ceusPoint1.offset(0, dy);
            resultY = !polygonRegion.contains((int) ceusPoint1.posX, (int) ceusPoint1.posY) ? -dy : dy;
            resultX = 0;
        } else if (angle_x == 180) {
            //分割线水平
            resultX = (float) d;
            ceusPoint1.offset(resultX, 0);
            if (!polygonRegion.contains((int) ceusPoint1.posX, (int) ceusPoint1.posY)) {
                resultX = -resultX;
            }
            resultY = 0;
        } else {
            // Taking the absolute value of atan(tan) folds the bisector into 0..90°, so both
            // components are non-negative and their signs are set below. At 45°, each component is
            // about 0.707·d.
            double k = Math.tan(Math.toRadians(angle_x));
            double anglex_2 = Math.abs(Math.toDegrees(Math.atan(k)));
            float offsetCenterx = (float) (Math.cos(Math.toRadians(anglex_2)) * d);
            float offsetCentery = (float) (d * Math.sin(Math.toRadians(anglex_2)));
            resultY = offsetCentery;

            // If the frame shifted the vertex, the signs follow that shift. Otherwise a pixel
            // probe decides: for k>0 it tries (−x,+y) and flips to (+x,−y) if outside; for k≤0 it
            // tries (−x,−y) and falls back to (+x,+y).
            if (offsetX != 0 && offsetY != 0) {
                resultX = offsetX < 0 ? -offsetCenterx : offsetCenterx;
                if (offsetY < 0) {
                    resultY = -resultY;
                }
            } else if (offsetX != 0) {
                if (offsetX < 0) {
                    offsetCenterx = -offsetCenterx;
                }
                if (k > 0) {
                    if (offsetCenterx > 0) {
                        resultY = -resultY;
                    }
                } else {
                    if (offsetCenterx < 0) {
                        resultY = -resultY;
                    }
                }
                resultX = offsetCenterx;
            } else if (offsetY != 0) {
                if (offsetY < 0) {
                    resultY = -resultY;
                }
                if (k > 0) {
                    resultX = resultY > 0 ? -offsetCenterx : offsetCenterx;
                } else {
                    resultX = resultY < 0 ? -offsetCenterx : offsetCenterx;
                }
            } else if (k > 0) {
                resultX = -offsetCenterx;
                ceusPoint1.offset(resultX, resultY);
                if (!polygonRegion.contains((int) ceusPoint1.posX, (int) ceusPoint1.posY)) {//不在多边形内
                    resultY = -resultY;
                    resultX = offsetCenterx;
                }
            } else {
                resultX = -offsetCenterx;
                float flippedY = -resultY;
                ceusPoint1.offset(resultX, flippedY);
                if (polygonRegion.contains((int) ceusPoint1.posX, (int) ceusPoint1.posY)) {
                    resultY = flippedY;
                } else {//不在多边形内
                    resultX = offsetCenterx;
                }
            }
        }
        // The result is the scaled vertex, plus the frame shift, plus the bisector shift, all in
        // pixels.
        o_point2.offset(resultX, resultY);
        return o_point2;
    }

    /**
     * Equal only when the same vertices appear in the same order; a rotated starting index makes
     * polygons unequal, and the style is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PointPolygon)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        PointPolygon polygon = (PointPolygon) obj;
        if (pointCount != polygon.pointCount) {
            return false;
        }
        Vector2D point_1;
        Vector2D point_2;
        boolean result = true;
        for (int i = 0; i < pointCount; i++) {
            point_1 = getPoint(i);
            point_2 = polygon.getPoint(i);
            if (point_1 != point_2) {
                if (point_1 == null || point_2 == null || !point_1.equals(point_2)) {//当有任一点为空或两点不相等时，证明两多边形不同
                    result = false;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Builds an empty polygon and adds a copy of each vertex, so no Vector2D is shared; the style
     * is duplicated through its own clone.
     */
    protected PointPolygon copy() {
        PointPolygon polygon = new PointPolygon();
        if (points != null && points.length > 0) {
            for (Vector2D point : points) {
                polygon.addPoint(point.copy());
            }
        }
        polygon.setStyle((CollageCell) style.clone());
        return polygon;
    }
}
