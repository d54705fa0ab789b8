/*
 * Reads a shape group from Lottie JSON, taking its name from the nm key and its content from the
 * it array. Each array entry is parsed by ContentModelParser and kept only if the result is
 * non-null. Unknown keys are skipped. The reader must already be inside the object, and the caller
 * consumes its closing brace.
 */
package unnamed;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ShapeGroupParser {
  static com.airbnb.lottie.model.content.ShapeGroup parse(JsonReader reader, com.airbnb.lottie.LottieComposition composition)
      throws IOException {
    String name = null;
    List<com.airbnb.lottie.model.content.ContentModel> items = new ArrayList<>();

    while (reader.hasNext()) {
      String nm;
      switch (nm = reader.nextName()) {
        case "nm":
          name = reader.nextString();
          break;
        case "it":
          reader.beginArray();
          while (reader.hasNext()) {
            com.airbnb.lottie.model.content.ContentModel newItem = ContentModelParser.parse(reader, composition);
            if (newItem != null) {
              items.add(newItem);
            }
          }
          reader.endArray();
          break;
        default:
          // Skipping the whole value keeps the reader positioned on the next name.
          reader.skipValue();
      }
    }

    return new com.airbnb.lottie.model.content.ShapeGroup(name, items);
  }
}
