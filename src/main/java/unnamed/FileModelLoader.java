/*
 * Glide decoder that hands the source File back as its resource without reading it.
 */
package unnamed;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

public class FileModelLoader implements ResourceDecoder<File, File> {

    @Override
    public Resource<File> decode(File model, int width, int height) {
        // Width and height are ignored, so every request gets the same file.
        return new FileResource(model);
    }

    @Override
    public String getId() {
        return "";
    }
}
