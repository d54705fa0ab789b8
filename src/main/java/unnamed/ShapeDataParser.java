/*
 * Singleton ValueParser that reads one Lottie shape from JSON into ShapeData. parseShape collects
 * the closed flag and three point lists (vertices, in tangents and out tangents), each scaled by
 * JsonPointParser. It then turns them into cubic curves that start from the first vertex.
 */
package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import com.airbnb.lottie.model.content.ShapeData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShapeDataParser implements ValueParser {
  public static final ShapeDataParser INSTANCE = new ShapeDataParser();

  private ShapeDataParser() {
  }

  @Override public Object parse(JsonReader reader, float scale) throws IOException {
    return parseShape(reader, scale);
  }

  public ShapeData parseShape(JsonReader jsonReader, float scale) throws IOException {
    // Sometimes the points data is under a "v", "i", "o" object.
    // Sometimes the points data is in the array directly.
    boolean isArray = jsonReader.peek() == JsonToken.BEGIN_ARRAY;
    if (isArray) {
      jsonReader.beginArray();
    }

    List<PointF> points = null;
    List<PointF> inTangents = null;
    List<PointF> outTangents = null;
    boolean closed = false;
    // Only the keys c, v, i and o are read; any other value is skipped.
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      switch (jsonReader.nextName()) {
        case "c":
          closed = jsonReader.nextBoolean();
          break;
        case "v":
          points = JsonPointParser.parsePoints(jsonReader, scale);
          break;
        case "i":
          inTangents =
              JsonPointParser.parsePoints(jsonReader, scale);
          break;
        case "o":
          outTangents =
              JsonPointParser.parsePoints(jsonReader, scale);
          break;
        default:
          jsonReader.skipValue();
          break;
      }
    }
    jsonReader.endObject();

    if (jsonReader.peek() == JsonToken.END_ARRAY) {
      jsonReader.endArray();
    }


    // All three lists are required, even for an empty shape.
    if (points == null || inTangents == null || outTangents == null) {
      throw new IllegalArgumentException("Shape data was missing information.");
    }

    if (points.isEmpty()) {
      // An empty vertex list yields an open shape at the origin with no curves.
      return new ShapeData(new PointF(), false, Collections.<CubicCurve>emptyList());
    }
    int length = points.size();

    PointF vertex = points.get(0);
    List<CubicCurve> curves = new ArrayList<>(length);
    // Tangents are offsets from their vertex. Example: vertices (0,0) and (10,0), with out tangent
    // (3,0) on the first and in tangent (-3,0) on the second, give a curve with controls (3,0) and
    // (7,0) that ends at (10,0). Both tangent lists must be at least as long as the vertex list,
    // or get throws.
    for (int i = 1; i < length; i++) {
      PointF point = points.get(i);

      PointF previousPoint = points.get(i - 1);
      PointF previousOutTangent = outTangents.get(i - 1);
      PointF currentInTangent = inTangents.get(i);

      PointF shapeCp1 = PointMath.addPoints(previousPoint, previousOutTangent);
      PointF shapeCp2 = PointMath.addPoints(point, currentInTangent);
      curves.add(new CubicCurve(shapeCp1, shapeCp2, point));
    }
    // A closed shape gets one more curve, from the last vertex back to the first.
    if (closed) {
      PointF point = points.get(0);

      PointF previousPoint = points.get(length - 1);
      PointF previousOutTangent = outTangents.get(length - 1);
      PointF currentInTangent = inTangents.get(0);

      PointF shapeCp1 = PointMath.addPoints(previousPoint, previousOutTangent);
      PointF shapeCp2 = PointMath.addPoints(point, currentInTangent);
      curves.add(new CubicCurve(shapeCp1, shapeCp2, point));
    }

    return new ShapeData(vertex, closed, curves);
  }
}
