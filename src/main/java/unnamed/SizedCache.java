/*
 * LRU cache of values keyed by a model plus a width and height, built on Glide's LruCache. Keys
 * come from a static pool so lookups reuse objects rather than allocate. A key used only for
 * lookup goes back to the pool right away. A key stored by put stays in the cache and is returned
 * to the pool when its entry is evicted.
 */
package unnamed;

import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import java.util.Queue;

public class SizedCache<A, B> {

    private final LruCache<Key<A>, B> cache;

    public SizedCache() {
        // Default capacity of 250, measured as Glide's LruCache counts size.
        this(250);
    }

    public SizedCache(int size) {
        cache = new LruCache<Key<A>, B>(size) {
            @Override
            protected void onItemEvicted(Key<A> key, B value) {
                // An evicted entry's key is pooled again here, which is the only point where a
                // stored key is released.
                key.recycle();
            }
        };
    }

    public B get(A model, int width, int height) {
        Key<A> key = Key.obtain(model, width, height);
        B ret = cache.get(key);
        // The lookup key is not stored, so it is recycled as soon as the value is read.
        key.recycle();
        return ret;
    }

    public void put(A model, int width, int height, B value) {
        // This key is not recycled here, because the cache now holds it until eviction.
        Key<A> key = Key.obtain(model, width, height);
        cache.put(key, value);
    }

    static final class Key<A> {

        /**
         * Unbounded queue shared by every SizedCache, whatever its type arguments.
         */
        private static final Queue<Key<?>> keyPool = Util.createQueue(0);

        private A model;
        private int width;
        private int height;

        @SuppressWarnings("unchecked")
        static <A> Key<A> obtain(A model, int width, int height) {
            // A pooled key may carry stale fields, so init overwrites all three before use.
            Key<A> key = (Key<A>) keyPool.poll();
            if (key == null) {
                key = new Key();
            }
            key.init(model, width, height);
            return key;
        }

        private Key() {
        }

        private void init(A model, int width, int height) {
            this.model = model;
            this.width = width;
            this.height = height;
        }

        public void recycle() {
            keyPool.offer(this);
        }

        @Override
        @SuppressWarnings({"unchecked", "EqualsWhichDoesntCheckParameterClass"})
        public boolean equals(Object o) {
            if (o instanceof Key) {
                Key<A> other = (Key) o;
                // Equal only when width, height and model all match. equals and hashCode both call
                // methods on model, so a key needs a non-null model.
                return width == other.width && height == other.height && model.equals(other.model);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Combines height, then width, then the model's hash, each time multiplying by 31.
            int result = height;
            result = 31 * result + width;
            result = 31 * result + model.hashCode();
            return result;
        }
    }

}
