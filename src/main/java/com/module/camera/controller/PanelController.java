package com.module.camera.controller;

/**
 * A panel that opens over the camera controls.
 */
public interface PanelController {

    /**
     * Told when the panel opens or closes, and asked to close it on a click beside it.
     */
    interface Callback {
        boolean onBgClicked();

        void onPanelOpened();

        void onPanelClosed();
    }
}
