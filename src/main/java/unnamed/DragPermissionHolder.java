package unnamed;

import static android.support.annotation.RestrictTo.Scope.GROUP_ID;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;

/**
 * A class to hold drag and drop permissions.
 */
public final class DragPermissionHolder {
    /**
     * Typed as Object so the field does not name DragAndDropPermissions, which exists only from
     * API 24 (N).
     */
    private  Object permissions;

    private DragPermissionHolder(Object permissions) {
        this.permissions = permissions;
    }

    /**
     * Requests drag and drop permissions.
     *
     * @param dragEvent The drag event in which the permission request was called.
     * @param activity The activity requesting the permission.
     * @return the holder, or {@code null} if no permissions were granted or the platform is too old.
     */
    @RestrictTo(GROUP_ID)
    public static DragPermissionHolder request(
            Activity activity, DragEvent dragEvent) {
        // requestDragAndDropPermissions exists only from N; older platforms get null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            DragAndDropPermissions permissions =
                    activity.requestDragAndDropPermissions(dragEvent);
            // A null result means no permission was granted, so no holder is made.
            if (permissions != null) {
                return new DragPermissionHolder(permissions);
            }
        }
        return null;
    }

}
