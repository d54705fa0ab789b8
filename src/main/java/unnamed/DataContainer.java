package unnamed;

/**
 * 数据容器接口。
 */

public interface DataContainer<T extends BaseData> extends BaseData {
    /**
     * Returns the wrapped item, which is itself a BaseData by the type bound.
     */
    T getData();
}
