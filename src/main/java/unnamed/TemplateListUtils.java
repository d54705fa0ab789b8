/*
 * Store template helpers. One collects template items from the template and banner categories of a
 * store page, dropping those whose package name is a key in the filter map. The other builds the
 * first collage polygon list from a template package by scaling its points and grouping them by
 * the package's count.
 */
package unnamed;

import com.module.collage.bean.PolygonList;
import com.module.store.bean.CategoryBean;
import com.module.store.bean.StorePageBean;
import com.module.store.bean.TemplateItemBean;
import com.module.store.bean.ValidatableBean;
import com.module.template.bean.TemplatePackageDataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplateListUtils {

    public static List<TemplateItemBean> collectTemplateItems(Map<String, Object> filter, StorePageBean userData) {
        // Returns null rather than an empty list when there is no page or no category; an empty
        // list means categories existed but yielded no templates.
        if (userData == null || !userData.hasCategories()) {
            return null;
        }
        List<TemplateItemBean> result = new ArrayList<>();
        for (CategoryBean category : userData.categories) {
            // Check if category is template or banner type with valid items
            if ((category.type == CategoryBean.CategoryType.TEMPLATE
                    || category.type == CategoryBean.CategoryType.BANNER)
                    && category.items != null
                    && category.items.size() != 0) {
                // Only the filter's keys are consulted and its values are ignored; a null filter
                // keeps every template.
                if (filter != null) {
                    for (ValidatableBean item : category.items) {
                        // Items of any other kind in these categories are skipped.
                        if (item instanceof TemplateItemBean) {
                            TemplateItemBean template = (TemplateItemBean) item;
                            if (!filter.containsKey(template.packageName)) {
                                result.add(template);
                            }
                        }
                    }
                } else {
                    for (ValidatableBean item : category.items) {
                        if (item instanceof TemplateItemBean) {
                            result.add((TemplateItemBean) item);
                        }
                    }
                }
            }
        }
        return result;
    }

    public static PolygonList firstCollageOf(TemplatePackageDataBean data) {
        // Only data itself is null-checked, so data.info must be present.
        if (data == null) return null;
        int section = data.info.getCount();
        Double[] normalized = normalizeCoordinates(data.info.getPoints(), data.info.getScaleX(), data.info.getScaleY());
        List groups = CollageTemplates.parseGroupsByCount(normalized, section);
        if (groups == null || groups.size() == 0) {
            return null;
        }
        // The groups list is raw, so the first element is cast to PolygonList.
        return (PolygonList) groups.get(0);
    }

    // A value of -1 starts a polygon; the values after it are x/y pairs divided by the absolute scales.
    public static Double[] normalizeCoordinates(Double[] coords, float scaleX, float scaleY) {
        // Entries before the first -1, and a lone value left after the last full pair, are never
        // written and stay null. Example: {-1,10,20,-1,30,40} with scales 2 and -4 gives
        // {-1,5,5,-1,15,10}.
        Double[] out = new Double[coords.length];
        Float absScaleX = Math.abs(scaleX);
        Float absScaleY = Math.abs(scaleY);
        for (int i = 0; i < coords.length; i++) {
            // Comparing the Double with the int -1 unboxes it, so a null input entry throws
            // NullPointerException.
            if (coords[i] == -1) {
                out[i] = -1.0;
                int j = i + 1;
                // Pairs are written only while j+1 is still a valid index.
                while (j < coords.length && j + 1 <= coords.length - 1) {
                    if (coords[j] == -1) {
                        // Setting i one before the next marker lets the for loop's increment land
                        // on it and start that polygon.
                        i = j - 1;
                        break;
                    }
                    // The division is floating point, so a zero scale gives infinite or NaN values
                    // rather than throwing.
                    out[j] = coords[j] / absScaleX.floatValue();
                    out[j + 1] = coords[j + 1] / absScaleY.floatValue();
                    j += 2;
                    if (j > coords.length - 1) {
                        break;
                    }
                }
            }
        }
        return out;
    }
}
