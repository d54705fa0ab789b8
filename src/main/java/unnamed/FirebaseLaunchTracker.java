/*
 * Extends the default tracking config by adding attribution values from ChannelInfo to the
 * inherited params map. It also adds caller-given extra sources to the HTTP sender, and returns a
 * listener that logs active and alive events to Firebase Analytics.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.st.channeltrack.ChannelInfo;

public class FirebaseLaunchTracker extends DefaultConfig {
    private String[] extraSources;

    /**
     * The four attribution values are read once here, so changes in ChannelInfo after construction
     * are not reflected in params.
     */
    public FirebaseLaunchTracker(Context context, String[] extraSources) {
        super(context);
        this.extraSources = extraSources;
        params.put("media_source", ChannelInfo.getMediaSource());
        params.put("campaign", ChannelInfo.getCampaign());
        params.put("adset", ChannelInfo.getAdset());
        params.put("adgroup", ChannelInfo.getAdgroup());
    }

    @Override
    public HttpSender createHttpSender() {
        // The cast requires the parent to return a DefaultHttpSender; any other sender type throws
        // ClassCastException here.
        DefaultHttpSender httpSender = (DefaultHttpSender) super.createHttpSender();
        // A null extraSources array adds nothing; otherwise each entry is added in array order.
        if (extraSources != null){
            for (String source : extraSources){
                httpSender.addExtra(source);
            }
        }
        return httpSender;
    }

    @Override
    public ActivityEventListener getReceiver() {
        return new ActivityEventListener() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onActive(Event event) {
                // Class.forName checks that the Firebase class is present at runtime; if it is
                // not, the exception is printed and no event is logged. The event is sent with no
                // parameters.
                try {
                    Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
                    FirebaseAnalytics.getInstance(getContext()).logEvent("active", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAlive(Event event) {
                try {
                    Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
                    FirebaseAnalytics.getInstance(getContext()).logEvent("alive", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
