/*
 * Loads a model of type R into a target that holds a view and a drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface DrawableLoader<R> {

    boolean load(R model, DrawableTarget target);

    interface DrawableTarget {
        View getView();

        void setDrawable(Drawable drawable);

        Drawable getDrawable();
    }

}
