/*
 * Finds edges that collage pieces share and drags those edges so each piece stays a closed
 * polygon. Piece vertices are in normalised 0..1 coordinates. Touch points arrive in pixels and
 * are divided by the view width and height. computeChangePoints compares one piece's edges with
 * those of every other piece and returns the midpoints of matching edges as drag handles. A drag
 * starts with moveSnapPoint, where each piece picks the edge under the touch. Repeated snapPoint
 * calls then slide those edges and roll the step back in every piece if any piece rejects it, and
 * reset drops the picked edges.
 */
package unnamed;

import android.graphics.Point;

import com.module.collage.bean.CollageChangePoint;
import com.module.collage.bean.Vector2D;
import com.module.collage.bean.PointPolygon;
import com.module.collage.bean.PolygonList;

import java.util.ArrayList;
import java.util.List;

public class CollageSnapHelper {

    /**
     * One snapper per polygon of layout, in layout index order. The list is built only in the
     * constructor, so it covers just the pieceCount polygons present then.
     */
    private List<PieceSnapper> snapPieces;
    private PolygonList layout;
    /**
     * Starts as layout.isChanged(). While true, computeChangePoints returns an empty list.
     */
    private boolean enabled;
    private int pieceCount;

    public CollageSnapHelper(PolygonList polygonList) {
        this.layout = polygonList;
        this.enabled = polygonList.isChanged();
        this.pieceCount = layout.getPolygonCount();
        initPieces();
    }

    private void initPieces() {
        snapPieces = new ArrayList<>();
        for (int i = 0; i < pieceCount; i++) {
            snapPieces.add(new PieceSnapper(layout.getPolygon(i)));
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Returns the midpoints, in coordinates scaled by computeOffsetPoint, of edges of polygon that
     * line up with an edge of another piece. polygon must equal one of layout's polygons by
     * equals, otherwise the list is empty. index is passed straight to computeOffsetPoint.
     */
    public List<CollageChangePoint> computeChangePoints(PointPolygon polygon, float width, float height, int index) {
        List<CollageChangePoint> changePoints = new ArrayList<>();
        if (getEnabled() || polygon == null) {
            return changePoints;
        }
        // Finds polygon's slot in layout so the outer loop can skip comparing the piece with
        // itself.
        int currIndex = -1;
        for (int i = 0; i < pieceCount; i++) {
            if (polygon.equals(layout.getPolygon(i))) {
                currIndex = i;
                break;
            }
        }
        if (currIndex == -1) {
            return changePoints;
        }
        for (int i = 0; i < pieceCount; i++) {
            if (i == currIndex) {
                continue;
            }
            // 其他区域的所有边
            PointPolygon tempPolygon = layout.getPolygon(i);
            int pointCount = tempPolygon.getPointCount();
            for (int j = 0; j < pointCount; j++) {
                // Neighbour indices wrap around, so in a four-point polygon with j = 3, next is 0,
                // pre is 2 and nextNext is 1.
                int nextIndex = (j + 1 >= pointCount) ? 0 : j + 1;
                int preIndex = (j - 1 < 0) ? pointCount - 1 : j - 1;
                int nextNextIndex = (nextIndex + 1 >= pointCount) ? 0 : nextIndex + 1;
                Vector2D curr = tempPolygon.getPoint(j);
                Vector2D next = tempPolygon.getPoint(nextIndex);
                Vector2D pre = tempPolygon.getPoint(preIndex);
                Vector2D nextNext = tempPolygon.getPoint(nextNextIndex);
                // Edges lying on the x = 0, x = 1, y = 0 or y = 1 border of the unit square are
                // skipped, whatever the flag names suggest.
                boolean isHorizontal = curr.posX == next.posX && (next.posX == 0f || next.posX == 1f);
                boolean isVertical = curr.posY == next.posY && (next.posY == 0f || next.posY == 1f);
                if (isHorizontal || isVertical) {
                    continue;
                }
                //当前区域的所有边
                int currPointCount = polygon.getPointCount();
                for (int h = 0; h < currPointCount; h++) {
                    int nextIndex1 = (h + 1 >= currPointCount) ? 0 : h + 1;
                    int preIndex1 = (h - 1 < 0) ? currPointCount - 1 : h - 1;
                    int nextNextIndex1 = (nextIndex1 + 1 >= currPointCount) ? 0 : nextIndex1 + 1;
                    Vector2D curr1 = polygon.getPoint(h);
                    Vector2D next1 = polygon.getPoint(nextIndex1);
                    Vector2D pre1 = polygon.getPoint(preIndex1);
                    Vector2D nextNext1 = polygon.getPoint(nextNextIndex1);
                    //判断两条边是否有重合部分
                    boolean isOverlap = false;
                    // A pair is tested only if the edges meet at a vertex, that is, curr or next
                    // of the other piece sits on curr1. In the second case the quad is built in
                    // reverse, so first is again the shared vertex.
                    if (curr.approximatelyEquals(curr1)) {
                        isOverlap = areLinesAligned(new NeighborQuad(curr, next, pre, nextNext), new NeighborQuad(curr1, next1, pre1, nextNext1));
                    } else if (next.approximatelyEquals(curr1)) {
                        isOverlap = areLinesAligned(new NeighborQuad(next, curr, nextNext, pre), new NeighborQuad(curr1, next1, pre1, nextNext1));
                    }
                    //重合边的中点生成一个变边点
                    if (isOverlap) {
                        // Midpoints use the scaled points for this width, height and border (index), not
                        // the normalised ones.
                        Vector2D localCurr = polygon.computeOffsetPoint(h, width, height, index);
                        Vector2D localNext = polygon.computeOffsetPoint(nextIndex1, width, height, index);
                        CollageChangePoint.Orientation orientation;
                        // Orientation comes from the scaled edge. Equal x gives horizontal and
                        // equal y gives vertical; otherwise a slope steeper than 1 in magnitude
                        // gives horizontal. Example: ends (100,0) and (120,200) give K = -200 /
                        // -20 = 10, so horizontal, with midpoint (110,100).
                        if (localCurr.posX == localNext.posX) {
                            orientation = CollageChangePoint.Orientation.horizontal;
                        } else if (localCurr.posY == localNext.posY) {
                            orientation = CollageChangePoint.Orientation.vertical;
                        } else {
                            float K = (localCurr.posY - localNext.posY) / (localCurr.posX - localNext.posX);
                            if (K > 1 || K < -1) {
                                orientation = CollageChangePoint.Orientation.horizontal;
                            } else {
                                orientation = CollageChangePoint.Orientation.vertical;
                            }
                        }
                        changePoints.add(new CollageChangePoint(
                                (localCurr.posX + localNext.posX) / 2,
                                (localCurr.posY + localNext.posY) / 2,
                                orientation));
                    }
                }
            }
        }
        return changePoints;
    }

    /**
     * Compares the direction of the line from first to third in each quad; second and fourth are
     * never read. Two vertical or two level lines count as aligned, and one vertical or level line
     * against one that is not does not. Two sloped lines align when their slopes differ by less
     * than 0.013, so 0.5 and 0.51 align but 0.5 and 0.52 do not.
     */
    private boolean areLinesAligned(NeighborQuad currQuad, NeighborQuad polygon) {
        float GAP = 0.013f;
        boolean align = true;
        if ((currQuad.third.posX == currQuad.first.posX) || (polygon.third.posX == polygon.first.posX)) {
            if (currQuad.third.posX != currQuad.first.posX || polygon.third.posX != polygon.first.posX) {
                align = false;
            }
        } else if (currQuad.third.posY != currQuad.first.posY && polygon.third.posY != polygon.first.posY) {
            float k1 = (currQuad.third.posY - currQuad.first.posY) / (currQuad.third.posX - currQuad.first.posX);
            float k2 = (polygon.third.posY - polygon.first.posY) / (polygon.third.posX - polygon.first.posX);
            align = Math.abs(k1 - k2) < GAP;
        } else if (currQuad.third.posY != currQuad.first.posY || polygon.third.posY != polygon.first.posY) {
            align = false;
        }
        return align;
    }

    /**
     * Starts a drag: each piece records the first of its edges lying under the touch for this
     * orientation, or none. offset, when given, is kept and added to every later touch point in
     * trySnap too.
     */
    public void moveSnapPoint(Point point, Vector2D offset, CollageChangePoint.Orientation orientation, float width, float height) {
        for (PieceSnapper piece : snapPieces) {
            piece.computeSnap(point, offset, orientation, width, height);
        }
    }

    /**
     * Applies one drag step to all pieces or none. Each piece with a chosen edge moves it. If any
     * piece rejects its move, commitSnap returns every moved piece to its vertices from before
     * this call. Pieces after a rejecting one still move before the rollback.
     */
    public void snapPoint(Point p, float width, float height) {
        boolean isSnapped = false;
        for (PieceSnapper piece : snapPieces) {
            if (piece.trySnap(p, width, height)) {
                isSnapped = true;
            }
        }
        if (isSnapped) {
            for (PieceSnapper piece : snapPieces) {
                piece.commitSnap();
            }
        }
    }

    /**
     * Forgets the edges chosen by moveSnapPoint, so snapPoint moves nothing until moveSnapPoint
     * runs again.
     */
    public void reset() {
        for (PieceSnapper piece : snapPieces) {
            piece.clearSnap();
        }
    }

    /**
     * Four vertices around a shared corner, of which areLinesAligned reads only first and third.
     */
    private class NeighborQuad {

        Vector2D first;
        Vector2D second;
        Vector2D third;
        Vector2D fourth;

        public NeighborQuad(Vector2D first, Vector2D second, Vector2D third, Vector2D fourth) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
        }
    }

    /**
     * Per-piece drag state: the edge from startIndex to endIndex that follows the touch, the
     * offset added to touch points, and the vertex values from before the last move so it can be
     * undone. An index of -1 means no edge is chosen.
     */
    private class PieceSnapper {
        private PointPolygon piece;
        private Vector2D offset;

        private int startIndex = -1;
        private int endIndex = -1;

        private Vector2D savedStart;
        private Vector2D savedEnd;

        private int pointCount;

        public PieceSnapper(PointPolygon piece) {
            this.piece = piece;
            this.pointCount = this.piece.getPointCount();
        }

        /**
         * Scans the edges startPos to startPos + 1, with the last edge wrapping to 0, and keeps
         * the first one that matches. The offset is truncated to whole pixels, so 2.7 adds 2.
         * Saved values are cleared, so commitSnap restores nothing before the next accepted
         * trySnap.
         */
        public void computeSnap(Point pointF, Vector2D offset, CollageChangePoint.Orientation orientation, float width, float height) {
            Point targetPoint = new Point(pointF);
            if (offset != null) {
                targetPoint.offset((int) offset.posX, (int) offset.posY);
            }

            Vector2D currentPoint = new Vector2D(
                    (float) (1.0 * targetPoint.x / width),
                    (float) (1.0 * targetPoint.y / height));
            boolean isFindOn = false;
            int startPos = 0;
            int end = -1;

            while (startPos < pointCount) {
                int nextPos = startPos + 1;
                if (nextPos >= pointCount) {
                    nextPos = 0;
                }
                end = nextPos;
                isFindOn = isPointOnLine(currentPoint, orientation, piece.getPoint(startPos), piece.getPoint(nextPos));
                if (isFindOn) {
                    break;
                }
                startPos++;
            }

            // 如果这条线找到了snap该线上的所有点
            if (isFindOn) {
                // On a miss the indices return to -1 and the offset to null, so trySnap skips this
                // piece.
                startIndex = startPos;
                endIndex = end;
                this.offset = offset;
            } else {
                startIndex = -1;
                endIndex = -1;
                this.offset = null;
            }

            savedStart = null;
            savedEnd = null;
        }

        /**
         * Uses a tolerance of 0.013 in normalised units and also requires the edge to suit the
         * drag orientation. Vertical edges are for horizontal drags only and level ones for
         * vertical drags only; slopes steeper than 1 exclude vertical drags and shallower ones
         * exclude horizontal drags. Example: edge (0,0)-(0.5,1) gives k = 2 and b = 0, and point
         * (0.3,0.61) lies 0.01 off vertically, so it matches a horizontal drag.
         */
        private boolean isPointOnLine(Vector2D currentPoint, CollageChangePoint.Orientation orientation,
                                      Vector2D p1, Vector2D p2) {

            boolean isPointOnLine = true;
            float GAP = 0.013f;

            if (p1.posX == p2.posX) {
                if (orientation == CollageChangePoint.Orientation.vertical) {
                    isPointOnLine = false;
                } else {
                    isPointOnLine = Math.abs(currentPoint.posX - p1.posX) < GAP;
                }
                return isPointOnLine;
            }

            if (p1.posY == p2.posY) {
                if (orientation == CollageChangePoint.Orientation.horizontal) {
                    isPointOnLine = false;
                } else {
                    isPointOnLine = Math.abs(currentPoint.posY - p1.posY) < GAP;
                }
                return isPointOnLine;
            }

            float k = (p1.posY - p2.posY) / (p1.posX - p2.posX);
            float b = p1.posY - k * p1.posX;

            if (k > 1 || k < -1) {
                if (orientation == CollageChangePoint.Orientation.vertical) {
                    return false;
                }
            } else {
                if (orientation == CollageChangePoint.Orientation.horizontal) {
                    return false;
                }
            }

            // Sloped edges are tested by vertical distance from the line, not perpendicular
            // distance.
            isPointOnLine = Math.abs(k * currentPoint.posX + b - currentPoint.posY) < GAP;

            return isPointOnLine;
        }

        /**
         * Moves the chosen edge so it passes through the touch point, sliding each end along its
         * neighbouring edge so the piece stays closed. Returns true when the move is rejected,
         * leaving the vertices unchanged. Returns false after writing the new ends into the
         * Vector2D objects returned by getPoint.
         */
        public boolean trySnap(Point pointF, float width, float height) {
            Point targetPoint = new Point(pointF);
            if (startIndex == -1 || endIndex == -1) {
                return false;
            }
            if (offset != null) {
                targetPoint.offset((int) offset.posX, (int) offset.posY);
            }
            Vector2D currentPoint = new Vector2D(
                    (float) (1.0 * targetPoint.x / width),
                    (float) (1.0 * targetPoint.y / height));

            Vector2D start = piece.getPoint(startIndex);
            Vector2D end = piece.getPoint(endIndex);
            // The new ends are worked out on copies, so a rejected move never changes the piece.
            Vector2D s1 = new Vector2D(start);
            Vector2D e = new Vector2D(end);
            // pre is the vertex before start and nextNext the one after end, both wrapping; with
            // start 0 in a four-point piece, pre is index 3.
            Vector2D pre = piece.getPoint(((startIndex - 1 < 0) ? piece.getPointCount() : startIndex) - 1);
            Vector2D nextNext = piece.getPoint((endIndex + 1 > piece.getPointCount() - 1) ? 0 : endIndex + 1);

            // Vertical edge: the edge takes the touch x. Each end keeps its y when its neighbour
            // edge is level; otherwise it is placed at that x on the neighbour edge's line.
            if (s1.posX == e.posX) {
                if (s1.posY == pre.posY) {
                    s1.posX = currentPoint.posX;
                } else {
                    float s1k = (s1.posY - pre.posY) / (s1.posX - pre.posX);
                    float s1b = s1.posY - s1k * s1.posX;
                    s1.posX = currentPoint.posX;
                    s1.posY = s1k * s1.posX + s1b;
                }

                if (e.posY == nextNext.posY) {
                    e.posX = currentPoint.posX;
                } else {
                    float ek = (e.posY - nextNext.posY) / (e.posX - nextNext.posX);
                    float eb = e.posY - ek * e.posX;
                    e.posX = currentPoint.posX;
                    e.posY = ek * e.posX + eb;
                }
            } else if (s1.posY == e.posY) {
                if (s1.posX == pre.posX) {
                    s1.posY = currentPoint.posY;
                } else {
                    float s1k = (s1.posY - pre.posY) / (s1.posX - pre.posX);
                    float s1b = s1.posY - s1k * s1.posX;
                    s1.posY = currentPoint.posY;
                    s1.posX = (s1.posY - s1b) / s1k;
                }

                if (e.posX == nextNext.posX) {
                    e.posY = currentPoint.posY;
                } else {
                    float ek = (e.posY - nextNext.posY) / (e.posX - nextNext.posX);
                    float eb = e.posY - ek * e.posX;
                    e.posY = currentPoint.posY;
                    e.posX = (e.posY - eb) / ek;
                }
            } else {
                // Sloped edge: a parallel line of slope k is drawn through the touch. Each end
                // moves to where that line meets its neighbour edge's line, found by solving k*x +
                // b = s1k*x + s1b for x.
                float k = (s1.posY - e.posY) / (s1.posX - e.posX);
                float b = currentPoint.posY - k * currentPoint.posX;

                if (s1.posX == pre.posX) {
                    s1.posY = k * s1.posX + b;
                } else if (s1.posY == pre.posY) {
                    s1.posX = (s1.posY - b) / k;
                } else {
                    float s1k = (s1.posY - pre.posY) / (s1.posX - pre.posX);
                    float s1b = s1.posY - s1k * s1.posX;
                    float xpoint = (b - s1b) / (s1k - k);
                    float ypoint = s1k * xpoint + s1b;
                    s1.posX = xpoint;
                    s1.posY = ypoint;
                }

                if (e.posX == nextNext.posX) {
                    e.posY = k * e.posX + b;
                } else if (e.posY == nextNext.posY) {
                    e.posX = (e.posY - b) / k;
                } else {
                    float ek = (e.posY - nextNext.posY) / (e.posX - nextNext.posX);
                    float eb = e.posY - ek * e.posX;
                    float xpoint = (b - eb) / (ek - k);
                    float ypoint = ek * xpoint + eb;
                    e.posX = xpoint;
                    e.posY = ypoint;
                }
            }

            // The check runs on s1 and e before anything is written, so on rejection the piece
            // keeps its current vertices.
            if (isNearEndpoint(s1, start, pre) || isNearEndpoint(e, end, nextNext)) {
                savedStart = null;
                savedEnd = null;

                return true;
            }

            // Keeps the previous values so commitSnap can restore them if another piece rejects
            // this step.
            savedStart = new Vector2D(start);
            savedEnd = new Vector2D(end);
            start.setFrom(s1);
            end.setFrom(e);
            return false;
        }

        /**
         * Restores start and end to the values saved by the last accepted trySnap. It does nothing
         * after a rejected trySnap or a computeSnap, since both clear the saved values.
         */
        public void commitSnap() {
            if (startIndex == -1 || endIndex == -1) {
                return;
            }
            if (savedStart != null) {
                piece.getPoint(startIndex).setFrom(savedStart);
            }
            if (savedEnd != null) {
                piece.getPoint(endIndex).setFrom(savedEnd);
            }
        }

        /**
         * Returns the snapper to its state before any moveSnapPoint.
         */
        public void clearSnap() {
            startIndex = -1;
            endIndex = -1;
            savedStart = null;
            savedEnd = null;
            offset = null;
        }

        // 移动后的端点越界、靠近相邻点或越过相邻点时返回true
        private boolean isNearEndpoint(Vector2D p1, Vector2D p, Vector2D pre) {
            boolean isNearEndpoint = false;
            // Closeness means both axes lie within 0.06666667 plus CollageConfig.snapDistance /
            // 1080, in normalised units.
            float GAP = 0.06666667f;
            if (p1.posX < 0 || p1.posX > 1 || p1.posY < 0 || p1.posY > 1) {
                isNearEndpoint = true;
            } else if (Math.abs(p1.posX - pre.posX) < (GAP + CollageConfig.snapDistance / 1080f) && Math.abs(p1.posY - pre.posY) < (GAP + CollageConfig.snapDistance / 1080f)) {
                isNearEndpoint = true;
            } else if (p.posX > pre.posX && p1.posX <= pre.posX || p.posX < pre.posX && p1.posX >= pre.posX) {
                isNearEndpoint = true;
            } else if (p.posY > pre.posY && p1.posY <= pre.posY || p.posY < pre.posY && p1.posY >= pre.posY) {
                isNearEndpoint = true;
            }
            return isNearEndpoint;
        }
    }
}
