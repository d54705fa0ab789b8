package unnamed;

/**
 * 可用性检查接口
 */
public interface AvailabilityCheck {

    /**
     * 是否可用
     *
     * @return true，可用；false，不可用
     */
    public boolean isAvailable();
}
