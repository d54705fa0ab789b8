/*
 * Splash screen that waits three seconds after each start, then shows the splash ad if ads are
 * enabled and one is available, or goes straight to the home screen. The ad is requested in
 * onCreate so it has that delay to load, and onStop cancels a pending timer so the decision is
 * made only while the screen is visible.
 */
package com.module.main.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import camera.photo.beauty.editor.R;

import com.library.base.BaseActivity;

import unnamed.AdManager;
import unnamed.AdSource;
import unnamed.ControlListener;
import unnamed.ControlReceiverCallback;

/**
 * 启动页
 */

public class SplashActivity extends BaseActivity {

    /**
     * When the shown ad reports ready, the listener removes itself and opens the home screen.
     */
    private ControlListener adListener = new ControlReceiverCallback() {
        @Override
        public void onAdReady(AdSource source) {
            AdManager.getInstance().removeListener(1001, this);
            goToMain();
        }
    };

    private Handler handler = new Handler();

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AdManager.getInstance().loadAd(1001);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing first keeps at most one timer pending when the activity starts again.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdManager.getConfig().isEnabled()) {
                    if (AdManager.getInstance().hasAd(1001, SplashActivity.this)) {
                        AdManager.getInstance().showAd(1001, adListener);
                    } else {
                        goToMain();
                    }
                } else {
                    goToMain();
                }
            }
        }, 3000);
    }

    public void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing the splash means Back from the home screen does not return here.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
