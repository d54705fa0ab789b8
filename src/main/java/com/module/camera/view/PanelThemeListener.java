/*
 * Callback through which an integer theme value is handed to a view.
 */
package com.module.camera.view;

public interface PanelThemeListener {
    void onThemeChanged(int theme);
}
