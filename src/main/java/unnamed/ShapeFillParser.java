/*
 * Reads the fields of a Lottie circle-shape JSON object into a CircleShape. The direction value 3
 * means reversed.
 */
package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;

import java.io.IOException;

class ShapeFillParser {
    /**
     * The reader must already be inside the object, because this method neither begins nor ends it
     * and stops at the object's last name. Keys that are absent leave their values null.
     */
    static com.airbnb.lottie.model.content.CircleShape parse(
            JsonReader reader, com.airbnb.lottie.LottieComposition composition, int color) throws IOException {
        String name = null;
        AnimatableValueProvider<PointF, PointF> position = null;
        AnimatableSizeValue color2 = null;

        // Starts from the color argument, but any "d" key in the JSON overrides it; "d": 3 gives
        // reversed true, and "d": 1 gives false.
        boolean reversed = color == 3;

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "nm":
                    name = reader.nextString();
                    break;
                case "p":
                    position = AnimatablePointParser.parse(reader, composition);
                    break;
                case "s":
                    color2 = AnimatableSizeParser.parse(reader, composition);
                    break;
                case "d":
                    reversed = reader.nextInt() == 3;
                    break;
                // Unknown keys are skipped so that the reader stays aligned on the next name.
                default:
                    reader.skipValue();
            }
        }

        return new com.airbnb.lottie.model.content.CircleShape(name, position, color2, reversed);
    }
}
