/*
 * Callback through which a load reports either its finished resource or the exception that ended
 * it.
 */
package com.bumptech.glide.request;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceCallback {

    /**
     * Receives the loaded resource, or the failure through onException.
     */
    public void onResourceReady(Resource<?> resource);

    public void onException(Exception e);
}
