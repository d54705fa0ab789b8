package unnamed;

import android.util.JsonReader;

import java.io.IOException;

class ShapeGroupParser {

    /**
     * Reads fields of the object the reader is already inside; it neither begins nor ends the
     * object. Unknown keys are skipped, and absent keys leave their value null.
     */
    static com.airbnb.lottie.model.content.CFChBu parse(JsonReader reader, com.airbnb.lottie.LSutru composition)
            throws IOException {
        String name = null;
        FloatKeyframeAnimation color = null;
        FloatKeyframeAnimation opacity = null;
        AnimatableTransform transform = null;

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "nm":
                    name = reader.nextString();
                    break;
                case "c":
                    color = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case "o":
                    opacity = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case "tr":
                    transform = TransformParser.parse(reader, composition);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        return new com.airbnb.lottie.model.content.CFChBu(name, color, opacity, transform);
    }
}
