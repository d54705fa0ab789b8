/*
 * Supplies a LoadProvider that answers each getter from its own field when that field is set, and
 * otherwise asks the wrapped parent provider. Only the source decoder and source encoder can be
 * replaced through setters, and the model loader always comes from the parent. copy() makes a
 * shallow clone, so a copy shares the same parent and the same override objects.
 */
package unnamed;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.provider.LoadProvider;

import java.io.File;

/**
 * Wraps a parent {@link LoadProvider}; the source decoder and source encoder can be
 * overridden, anything not set here falls back to the parent.
 */
public class ChildLoadProvider<A, T, Z, R> implements LoadProvider<A, T, Z, R>, Cloneable {
    /**
     * Consulted whenever an override field is null; it is never replaced after construction.
     */
    private final LoadProvider<A, T, Z, R> parent;
    private com.bumptech.glide.load.ResourceDecoder<File, Z> cacheDecoder;
    private com.bumptech.glide.load.ResourceDecoder<T, Z> sourceDecoder;
    private com.bumptech.glide.load.Encoder<T> sourceEncoder;
    private com.bumptech.glide.load.ResourceEncoder<Z> encoder;
    private ResourceTranscoder<Z, R> transcoder;

    public ChildLoadProvider(LoadProvider<A, T, Z, R> parent) {
        this.parent = parent;
    }

    /**
     * Returns the cache decoder field if it is set, else the parent's; it has no setter, so the
     * field stays as constructed.
     */
    @Override
    public com.bumptech.glide.load.ResourceDecoder<File, Z> getCacheDecoder() {
        if (cacheDecoder != null) {
            return cacheDecoder;
        } else {
            return parent.getCacheDecoder();
        }
    }

    /**
     * Returns the decoder set through setSourceDecoder, else the parent's; passing null to the
     * setter restores the fallback.
     */
    @Override
    public com.bumptech.glide.load.ResourceDecoder<T, Z> getSourceDecoder() {
        if (sourceDecoder != null) {
            return sourceDecoder;
        } else {
            return parent.getSourceDecoder();
        }
    }

    @Override
    public com.bumptech.glide.load.Encoder<T> getSourceEncoder() {
        if (sourceEncoder != null) {
            return sourceEncoder;
        } else {
            return parent.getSourceEncoder();
        }
    }

    @Override
    public com.bumptech.glide.load.ResourceEncoder<Z> getEncoder() {
        if (encoder != null) {
            return encoder;
        } else {
            return parent.getEncoder();
        }
    }

    /**
     * There is no override for the model loader, so it always comes from the parent.
     */
    @Override
    public ModelLoader<A, T> getModelLoader() {
        return parent.getModelLoader();
    }

    @Override
    public ResourceTranscoder<Z, R> getTranscoder() {
        if (transcoder != null) {
            return transcoder;
        } else {
            return parent.getTranscoder();
        }
    }

    public void setSourceDecoder(com.bumptech.glide.load.ResourceDecoder<T, Z> sourceDecoder) {
        this.sourceDecoder = sourceDecoder;
    }

    public void setSourceEncoder(com.bumptech.glide.load.Encoder<T> sourceEncoder) {
        this.sourceEncoder = sourceEncoder;
    }

    /**
     * Object.clone copies the fields shallowly, so the copy and this instance keep referring to
     * the same parent and decoders. The catch exists only to satisfy the checked exception, since
     * this class implements Cloneable.
     */
    public ChildLoadProvider<A, T, Z, R> copy() {
        try {
            return (ChildLoadProvider<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            // Should never happen since we are in the same class.
            throw new RuntimeException(e);
        }
    }

    /**
     * Routes through copy(), which calls Object.clone directly, so the two methods do not recurse
     * into each other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
}
