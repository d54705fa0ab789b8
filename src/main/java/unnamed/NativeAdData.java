/*
 * Immutable layout and view ids, filled through Builder. The builder's constructor requires the
 * layout id, each other id is set by a chained call, and build copies the values into final
 * fields.
 */
package unnamed;

/** The layout a native ad is placed in and the ids of its views. */
public class NativeAdData {
    public final int layoutId;
    public final int iconViewId;
    public final int bannerImageId;
    public final int summaryId;
    public final int tipsId;
    public final int rightEnterId;

    private NativeAdData(Builder b) {
        layoutId = b.layoutId;
        iconViewId = b.iconViewId;
        bannerImageId = b.bannerImageId;
        summaryId = b.summaryId;
        tipsId = b.tipsId;
        rightEnterId = b.rightEnterId;
    }

    public static class Builder {
        private final int layoutId;
        /**
         * Any view id that is never set stays 0.
         */
        private int iconViewId;
        private int bannerImageId;
        private int summaryId;
        private int tipsId;
        private int rightEnterId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder iconViewId(int id) {
            iconViewId = id;
            return this;
        }

        public Builder bannerImageId(int id) {
            bannerImageId = id;
            return this;
        }

        public Builder summaryId(int id) {
            summaryId = id;
            return this;
        }

        public Builder tipsId(int id) {
            tipsId = id;
            return this;
        }

        public Builder rightEnterId(int id) {
            rightEnterId = id;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values. A builder can be reused,
         * and later setter calls don't change objects already built.
         */
        public NativeAdData build() {
            return new NativeAdData(this);
        }
    }
}
