/*
 * Gives subclasses a common base that keeps immersive system UI applied and tracks how long each
 * page is shown. In onCreate it can make the status bar translucent, applies immersive mode and
 * installs a listener that re-applies it, then creates a PageTracker named by the subclass's
 * getPageName. Focus changes also re-apply immersive mode, and the tracker is started in onResume
 * and stopped in onPause. Those lifecycle methods rely on onCreate having created pageTracker
 * first.
 */
package com.library.base;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.snail.utilsdk.SystemUiUtils;

import unnamed.PageInfoProvider;
import unnamed.PageTracker;

@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity implements PageInfoProvider {
    protected Handler handler = new Handler();
    protected PageTracker pageTracker;

    @Override
    public abstract String getPageName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status flag is set only on KitKat or later, and only when a subclass
        // overrides isTranslucentStatusEnabled to return true.
        if (isTranslucentStatusEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setupSystemUiVisibility();
        // getPageName runs inside super.onCreate, so a subclass must be able to answer it before
        // its own onCreate body runs.
        pageTracker = new PageTracker(getPageName());
    }


    // Re-applies the system UI mode whenever the system bars change visibility
    private void setupSystemUiVisibility() {
        SystemUiUtils.applyImmersiveMode(BaseActivity.this, true);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A value of 0 means the bars have become visible again, so immersive mode is
                // requested only in that case.
                SystemUiUtils.applyImmersiveMode(BaseActivity.this, visibility == 0);
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        SystemUiUtils.applyImmersiveMode(BaseActivity.this, hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageTracker.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageTracker.start();
    }

    /**
     * Defaults to off; override it to return true to get a translucent status bar.
     */
    protected boolean isTranslucentStatusEnabled() {
        return false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
