/*
 * Keeps an ordered list of polygons addressed by position. copy and clone build a new list in
 * which each polygon is deep-copied through PointPolygon.copy, vertices and style included.
 */
package com.module.collage.bean;

import java.util.ArrayList;

/**
 * 多边形列表
 */

public class PolygonList {
    private ArrayList<PointPolygon> polygons;
    private boolean changed;

    public PolygonList() {
        polygons = new ArrayList<>();
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Delegates to ArrayList, so an index outside 0..count-1 throws IndexOutOfBoundsException.
     */
    public PointPolygon getPolygon(int index) {
        return polygons.get(index);
    }

    public CollageCell getPolygonStyle(int index) {
        return polygons.get(index).getStyle();
    }

    public void addPolygon(PointPolygon polygon) {
        polygons.add(polygon);
    }

    public int getPolygonCount() {
        return polygons.size();
    }


    public /*deep*/ PolygonList copy() {
        PolygonList list = new PolygonList();
        if (polygons != null) {
            for (int i = 0; i < polygons.size(); i++) {
                list.addPolygon(polygons.get(i).copy());
            }
        }
        return list;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
