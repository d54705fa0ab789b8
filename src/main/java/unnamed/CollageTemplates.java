/*
 * Builds collage layout templates from a string-array resource in which each entry is a
 * comma-separated list of numbers: -1 opens a polygon and x,y pairs follow it. loadCollageData
 * parses the entries on a background task and stores each entry's templates in collageGroups under
 * the entry's 1-based position. That position is also the number of polygons in each template.
 * parseGroupsFiltered cuts the polygon stream into templates, and for single-polygon entries it
 * closes a template only once hasAllCorners finds the four unit-square corners.
 */
package unnamed;

import camera.photo.beauty.editor.R;

import com.library.utils.ThreadUtils;
import com.module.AppApplication;
import com.module.collage.bean.Vector2D;
import com.module.collage.bean.PointPolygon;
import com.module.collage.bean.PolygonList;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class CollageTemplates {

    /**
     * Filled from a background thread, so readers on the main thread may find it partly loaded.
     */
    public static final ConcurrentHashMap<Integer, ArrayList<PolygonList>> collageGroups = new ConcurrentHashMap<>();

    public static void loadCollageData() {
        ThreadUtils.executeParallel(new Runnable() {

            @Override
            public void run() {
                String[] data = AppApplication.getAppContext().getResources().getStringArray(R.array.collage_data);
                // ndx is advanced before it is used, so the first entry reads data[0] but is
                // parsed and stored with key and count 1.
                int ndx = 0;
                while (ndx < data.length) {
                    ndx++;
                    String values[] = data[ndx - 1].split(",");
                    Double nums[] = new Double[values.length];
                    for (int i = 0; i < values.length; i++) {
                        // A value that is not a number makes parseDouble throw, which ends this
                        // run and leaves the later entries unloaded.
                        nums[i] = Double.parseDouble(values[i]);
                    }
                    ArrayList<PolygonList> groups = parseGroupsFiltered(nums, ndx);
                    collageGroups.put(ndx, groups);
                }
            }
        });
    }

    /**
     * Uses the same scan as parseGroupsFiltered, but closes a template only when it holds cnt
     * polygons, for any cnt.
     */
    public static ArrayList<PolygonList> parseGroupsByCount(Double[] nums, int cnt) {
        ArrayList<PolygonList> groups = new ArrayList<>();
        PolygonList polygonlist = new PolygonList();
        int i = 0;
        while (i < nums.length) {
            if (nums[i] == -1) {
                PointPolygon polygon = new PointPolygon();
                i++;
                while (i + 1 <= nums.length - 1) {
                    if ((i + 1) > nums.length - 1) {
                        break;
                    } else if (nums[i] == -1) {
                        i--;
                        break;
                    }
                    polygon.addPoint(new Vector2D(nums[i].floatValue(), nums[i + 1].floatValue()));
                    i += 2;
                    if (i > nums.length - 1) {
                        break;
                    }
                }
                if (polygon.getPointCount() >= 3) {
                    polygonlist.addPolygon(polygon);
                }

                if (polygonlist.getPolygonCount() == cnt) {
                    groups.add(polygonlist);
                    polygonlist = new PolygonList();
                }
            }
            i++;
        }
        return groups;
    }

    private static ArrayList<PolygonList> parseGroupsFiltered(Double[] nums, int cnt) {
        ArrayList<PolygonList> groups = new ArrayList<>();
        PolygonList polygonlist = new PolygonList();
        int i = 0;
        while (i < nums.length) {
            if (nums[i] == -1) {
                PointPolygon polygon = new PointPolygon();
                i++;
                // Reads x,y pairs while at least two values remain, so a lone trailing value is
                // ignored. On meeting the next -1 it steps back one, so that the outer i++ lands
                // on that -1 and starts the next polygon.
                while (i + 1 <= nums.length - 1) {
                    if ((i + 1) > nums.length - 1) {
                        break;
                    } else if (nums[i] == -1) {
                        i--;
                        break;
                    }
                    Double x = nums[i];
                    Double y = nums[i + 1];
                    polygon.addPoint(new Vector2D(x.floatValue(), y.floatValue()));
                    i += 2;
                    if (i > nums.length - 1) {
                        break;
                    }
                }
                // Polygons with fewer than three points are dropped and do not count toward cnt.
                if (polygon.getPointCount() >= 3) {
                    polygonlist.addPolygon(polygon);
                }

                // Example for cnt 1: the values -1,0,0,1,0,1,1,0,1 give one polygon with points
                // (0,0),(1,0),(1,1),(0,1). All four corners are present, so it becomes a template.
                // A polygon lacking a corner stays in the list, and later polygons are added to it
                // until the combined set covers all four corners.
                if (cnt == 1) {

                    if (hasAllCorners(polygonlist)) {
                        groups.add(polygonlist);
                        polygonlist = new PolygonList();
                    }
                } else {
                    if (polygonlist.getPolygonCount() == cnt) {
                        groups.add(polygonlist);
                        polygonlist = new PolygonList();
                    }
                }
            }
            i++;
        }
        // Polygons left over at the end that never complete a template are not returned.
        return groups;
    }


    //对模板进行判断，判断是否拥有四个角落
    private static boolean hasAllCorners(PolygonList polygonlist) {
        if (polygonlist == null) {
            return false;
        }
        // Corners are matched by exact float equality, so a point at 0.999 does not count. A null
        // list counts as having no corners.
        int Max = polygonlist.getPolygonCount();
        boolean hasLT = false;
        boolean hasRT = false;
        boolean hasLM = false;
        boolean hasRM = false;
        for (int i = 0; i < Max; i++) {
            PointPolygon pp = polygonlist.getPolygon(i);
            int VerCount = pp.getPointCount();
            for (int j = 0; j < VerCount; j++) {
                Vector2D point = pp.getPoint(j);
                if (point.posX == 0 && point.posY == 0) {
                    hasLT = true;
                }
                if (point.posX == 1 && point.posY == 0) {
                    hasRT = true;
                }
                if (point.posX == 0 && point.posY == 1) {
                    hasLM = true;
                }
                if (point.posY == 1 && point.posX == 1) {
                    hasRM = true;
                }
            }
        }
        if (hasLT && hasRT && hasLM && hasRM) {
            return true;
        }
        return false;

    }
}
