/*
 * Checks by reflection that the hand-declared R classes of several library packages agree with the
 * resources Robolectric loads. For every id in each nested type class, the resource type name must
 * equal the class's simple name and the entry name must equal the field name. A second test
 * inflates the consent dialog layout and requires the three views its dialog looks up by id to be
 * present.
 */
package camera.photo.beauty.editor;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R classes keep their numeric ids: each names the resource that aapt built under it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void handWrittenIdsNameTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The four R classes are checked together, and the failure message names the R class and
        // nested type whose id went wrong.
        for (Class<?> r : new Class<?>[]{com.example.administrator.absdk.R.class,
                com.example.administrator.gdpr.R.class, com.example.administrator.channeltrack.R.class,
                com.snail.download.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (java.lang.reflect.Field f : type.getDeclaredFields()) {
                    // Static int fields are read with a null receiver, and getInt throws for a
                    // field of any other type, failing the test.
                    int id = f.getInt(null);
                    assertEquals(r.getName() + "." + type.getSimpleName(), type.getSimpleName(), res.getResourceTypeName(id));
                    // Resource entry names may contain dots, which Java field names cannot, so
                    // dots become underscores before comparing: an entry "a.b" matches a field
                    // a_b.
                    assertEquals(f.getName(), res.getResourceEntryName(id).replace('.', '_'));
                }
            }
        }
    }

    @Test
    public void gdprLayoutInflatesWithTheViewsItsDialogFinds() {
        // A FrameLayout parent with attachToRoot false lets the root's layout params resolve
        // without adding the view anywhere.
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(
                com.example.administrator.gdpr.R.layout.layout_dialog_gdpr,
                new FrameLayout(RuntimeEnvironment.getApplication()), false);
        for (int id : new int[]{com.example.administrator.gdpr.R.id.policy_tv,
                com.example.administrator.gdpr.R.id.btn_yes, com.example.administrator.gdpr.R.id.btn_no}) {
            org.junit.Assert.assertNotNull(v.findViewById(id));
        }
    }
}
