package unnamed;

/**
 * 数据容器接口。
 */

public interface DataContainer<T extends DataItem> extends DataItem {
    /**
     * Returns the wrapped item, which is itself a DataItem by the type bound.
     */
    T getData();
}
