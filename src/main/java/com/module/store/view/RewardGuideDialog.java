package com.module.store.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;

/**
 * Offers to unlock a paid store resource by watching a reward video: the resource's banner, a
 * message, a watch button and a close button. The listener hears when the dialog is on screen and
 * how it ended: a tap on watch is not cancelled; the close button or back is.
 */
public class RewardGuideDialog extends Dialog implements View.OnClickListener {

    public interface RewardGuideListener {
        void onAttached();

        void onResult(boolean isCancelled);
    }

    private RewardGuideListener listener;
    private ImageView bannerView;
    private String bannerUrl;

    public RewardGuideDialog(Context context) {
        super(context, R.style.TransparentDialog);
        // Back, or any other cancel, reports cancelled. The buttons dismiss instead, which does
        // not reach this listener, so each ending is reported once.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_guide);
        Window window = getWindow();
        if (window != null) {
            // Set after setContentView: full width, height from the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bannerView = findViewById(R.id.reward_guide_banner);
        findViewById(R.id.reward_guide_close).setOnClickListener(this);
        findViewById(R.id.reward_guide_watch).setOnClickListener(this);
        // A banner given before the first show is loaded now that the view exists.
        if (bannerUrl != null) {
            loadBanner(bannerUrl);
        }
    }

    public void setListener(RewardGuideListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the picture at url as the banner; before the dialog is first shown it is kept for then.
     */
    public void loadBanner(String url) {
        bannerUrl = url;
        if (bannerView != null) {
            Glide.with(getContext()).load(url).into(bannerView);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            // Runs on every attach, so once each time the dialog is shown.
            listener.onAttached();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            // Only the watch button counts as not cancelled; close and any other id count as
            // cancelled.
            listener.onResult(v.getId() != R.id.reward_guide_watch);
        }
    }
}
