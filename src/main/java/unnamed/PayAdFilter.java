package unnamed;

import android.text.TextUtils;

import com.snail.statics.SnailStaticsAPI;

/**
 * The display filter of a module that is not free: its ads show only to users who came through a paid
 * media source (the statistics super-property "media_source", set from the install's channel data; none or
 * "organic" is a free user).
 */
public class PayAdFilter implements AdContext {
    private final AdContext delegate;

    public PayAdFilter(AdContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean checkCondition() {
        Object source = SnailStaticsAPI.sharedInstance().getSuperProperties("media_source");
        // The check ignores case, so "Organic" is a free user too; free users are refused before
        // the wrapped filter is asked.
        if (source == null || TextUtils.isEmpty(source.toString()) || "organic".equalsIgnoreCase(source.toString())) {
            return false;
        }
        return delegate.checkCondition();
    }

    /**
     * Everything except checkCondition goes to the wrapped filter unchanged.
     */
    @Override
    public void onAdShown() {
        delegate.onAdShown();
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void updateConfig(MessageData config) {
        delegate.updateConfig(config);
    }
}
