package com.module.share.controller;

/**
 * Where the picture editor was entered from; passed by ordinal as the "intent_type" extra and on to
 * the share screen. From the camera's preview the picture is new, so it can be saved at once.
 */
public enum IntentFrom {
    /**
     * The extra carries the ordinal, so reordering these constants changes what every sender
     * means.
     */
    NORMAL,
    CAMERA_PREVIEW_EDIT
}
