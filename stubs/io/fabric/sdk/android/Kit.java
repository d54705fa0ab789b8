// Stand-in for Fabric's Kit (Fabric is not served): a kit of the Fabric SDK, known by the context it runs in.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    private Context context;

    protected Kit(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
