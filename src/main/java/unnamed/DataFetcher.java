/*
 * Contract for fetching data at a Glide priority, with cleanup, id and cancel.
 */
package unnamed;

import com.bumptech.glide.Priority;

public interface DataFetcher<T> {
    T loadData(Priority priority) throws Exception;

    void cleanup();

    String getId();

    void cancel();
}
