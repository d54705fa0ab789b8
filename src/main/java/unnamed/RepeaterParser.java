/*
 * Builds a Lottie Repeater shape from its JSON fields. It reads the name ("nm"), the copy count
 * ("c"), the offset ("o") as animatable floats, and the per-copy transform ("tr"), and hands each
 * value to the library's own parsers.
 */
package unnamed;

import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.model.content.Repeater;
import com.airbnb.lottie.parser.AnimatableTransformParser;
import com.airbnb.lottie.parser.AnimatableValueParser;

import java.io.IOException;

class RepeaterParser {

    /**
     * Reads fields of the object the reader is already inside; it neither begins nor ends the
     * object. Unknown keys are skipped, and absent keys leave their value null.
     */
    static Repeater parse(JsonReader reader, LottieComposition composition)
            throws IOException {
        String name = null;
        AnimatableFloatValue copies = null;
        AnimatableFloatValue offset = null;
        AnimatableTransform transform = null;

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "nm":
                    // nextString accepts a string or number token and throws on any other type.
                    name = reader.nextString();
                    break;
                case "c":
                    copies = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case "o":
                    offset = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case "tr":
                    transform = AnimatableTransformParser.parse(reader, composition);
                    break;
                default:
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // the loop stays lined up on the next name.
                    reader.skipValue();
                    break;
            }
        }

        return new Repeater(name, copies, offset, transform);
    }
}
