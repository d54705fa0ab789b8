/*
 * Abstract contextual action mode. Subclasses supply the menu, inflater, title, subtitle, custom
 * view, invalidate and finish, while the base keeps an arbitrary tag and a title-optional flag.
 * ActionModeCallback receives the mode along with its menu or clicked item from whatever drives
 * the mode.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionModeBase {
    private Object tag;
    private boolean titleOptional;

    public ActionModeBase() {
    }

    public abstract MenuInflater getMenuInflater();

    public abstract Menu getMenu();

    public abstract CharSequence getTitle();

    public abstract void setTitle(CharSequence title);

    public abstract CharSequence getSubtitle();

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setTitle(int resId);

    public abstract void setSubtitle(int resId);

    public abstract View getCustomView();

    public abstract void setCustomView(View view);

    public abstract void invalidate();

    public abstract void finish();

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }

    public boolean isTitleOptional() {
        return this.titleOptional;
    }

    /**
     * Returns false here, so the flag stored by setTitleOptional is only a recorded preference
     * unless a subclass overrides this.
     */
    public boolean isTitleOptionalSupported() {
        return false;
    }

    public interface ActionModeCallback {
        boolean onCreateActionMode(ActionModeBase mode, Menu menu);

        boolean onPrepareActionMode(ActionModeBase mode, Menu menu);

        boolean onActionItemClicked(ActionModeBase mode, MenuItem item);

        void onDestroyActionMode(ActionModeBase mode);
    }
}
