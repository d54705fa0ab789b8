/*
 * Names a raw Glide model loader type without adding any methods.
 */
package unnamed;

import com.bumptech.glide.load.model.ModelLoader;

public interface ExtendedListener extends ModelLoader {
}
