package unnamed;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A singleton key that adds nothing to the message digest.
 */
public final class EmptySignature implements Key {

    /**
     * The only instance, since the constructor is private.
     */
    private static final EmptySignature INSTANCE = new EmptySignature();

    /**
     * Returns a singleton EmptySignature.
     */
    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    /**
     * Writes nothing, so this key never changes a disk cache key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // Do nothing.
    }

    private EmptySignature() { }
}
