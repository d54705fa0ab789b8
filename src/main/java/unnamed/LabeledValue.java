/*
 * Pairs a display label with a camera mode; toString returns the label, so the object prints as
 * its text.
 */
package unnamed;

import com.module.camera.controller.CameraController;

public class LabeledValue {
    public CameraController.Mode payload;
    public String label;

    public LabeledValue(String label, CameraController.Mode payload) {
        this.payload = payload;
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
