/*
 * Callbacks for a collage cell's release, finish, change, attach and detach, and for the
 * translation, scroll, scale and rotation amounts of its gestures.
 */
package com.module.collage.view;

public interface CollageViewListener {

    void onRelease();

    void onFinished();

    void onChanged();

    void onDetached();

    void onAttached(final CollageView blockScissorView);

    void onTranslated(float posX, float posY);

    void onScrolled(final CollageView blockScissorView, final float distanceX, final float distanceY);

    void onScaled(final CollageView blockScissorView, final float pivotX, final float pivotY, final float scaleX, final float scaleY);

    void onRotated(int rotate, int targeRotater);
}
