/*
 * Reads a merge-paths object from a Lottie JSON stream: "nm" gives the name, "mm" gives a mode id
 * mapped by forId, and other keys are skipped. The caller opens and closes the object, and a
 * missing key leaves that value null.
 */
package unnamed;

import android.util.JsonReader;

import com.airbnb.lottie.model.content.MergePaths;

import java.io.IOException;

class MergePathsParser {

	static MergePaths parseMergePaths(JsonReader reader) throws IOException {
		String mergePathsName = null;
		MergePaths.MergePathsMode mode = null;
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "nm":
					mergePathsName = reader.nextString();
					break;
				case "mm":
					mode = MergePaths.MergePathsMode.forId(reader.nextInt());
					break;
				default:
					reader.skipValue();
			}
		}
		return new MergePaths(mergePathsName, mode);
	}
}
