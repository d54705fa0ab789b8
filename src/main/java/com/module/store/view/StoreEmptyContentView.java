/*
 * Covers a store page with either a loading indicator or an empty message, and inflates its own
 * children when the XML that declares it finishes inflating. showLoading and showEmpty switch the
 * loading view and the empty tips against each other. showEmpty also shows a no-network tip when
 * the network is down, and hide removes the whole view from layout. A tap on the try-again area is
 * passed to the listener set through setOnTryAgainClickListener.
 */
package com.module.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.camera.view.LongTimeLoadingView;
import com.snail.utilsdk.NetworkUtil;

import unnamed.ImageSpanFactory;

public class StoreEmptyContentView extends RelativeLayout
{
    private View emptyTipsView;
    private View noNetworkTipsView;
    private View tryAgainView;
    private LongTimeLoadingView loadingView;
    private TextView tryAgainText;
    private TryAgainListener tryAgainListener;

    public StoreEmptyContentView(Context context)
    {
        super(context);
    }

    public StoreEmptyContentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StoreEmptyContentView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The child views are found only here, so every show method depends on this view having
        // been inflated from XML.
        LayoutInflater.from(getContext()).inflate(R.layout.view_store_loading, this, true);
        emptyTipsView = findViewById(R.id.empty_tips_view);
        noNetworkTipsView = findViewById(R.id.no_network_tips_content);
        tryAgainView = findViewById(R.id.try_again_view);
        loadingView = (LongTimeLoadingView) findViewById(R.id.loading_view);
        tryAgainText = (TextView) findViewById(R.id.try_again_text);
        ImageSpanFactory.applyStyle(tryAgainText);
        tryAgainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored, and the listener is read on each tap,
                // so it can be replaced at any time.
                if (tryAgainListener != null) {
                    tryAgainListener.onCenterClick();
                }
            }
        });
    }
    
    public void hide() {
        setVisibility(View.GONE);
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // The no-network tip keeps its last visibility; only showEmpty updates it.
        emptyTipsView.setVisibility(View.INVISIBLE);
    }

    public void showEmpty()
    {
        setVisibility(View.VISIBLE);

        if (NetworkUtil.isNetworkAvailable(getContext()))
        {
            noNetworkTipsView.setVisibility(View.INVISIBLE);
        }
        else
        {
            noNetworkTipsView.setVisibility(View.VISIBLE);
        }

        loadingView.setVisibility(View.INVISIBLE);
        emptyTipsView.setVisibility(View.VISIBLE);
    }
    
    public interface TryAgainListener {
        void onCenterClick();
    }

    public void setOnTryAgainClickListener(TryAgainListener listener) {
        tryAgainListener = listener;
    }
}
