/*
 * Wraps a download progress bar and a control button for the task identified by taskId. While
 * attached, it listens to ResDownloadManager: a finish event for taskId calls the owner's
 * onSuccess, and an error shows a failure toast only when the download was marked as user
 * triggered. Tapping the control button cancels the task and then calls onAction. The task id may
 * be set before or after the first attach.
 */
package com.module.edit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.module.store.ResDownloadManager;

import unnamed.DownloadTask;

public class StickerDownloadProcessLayout extends FrameLayout implements View.OnClickListener {
    private ImageView controlButton;
    private StickerDownloadProgressView progressView;
    private String taskId;
    private DownloadListener downloadListener;
    /**
     * Set through setUserTriggerDownload; it decides whether a download error is reported with a
     * toast.
     */
    private boolean userTriggerDownload;

    public StickerDownloadProcessLayout(Context context) {
        super(context);
    }

    public StickerDownloadProcessLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerDownloadProcessLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private com.snail.download.DownloadListener.DownloadListenerAdapter downloadCallback = new
            com.snail.download.DownloadListener.DownloadListenerAdapter() {
        @Override
        public void onFinish(DownloadTask task) {
            // Events for other tasks, and events arriving while no listener is set, are ignored.
            if(TextUtils.equals(task.getTaskId(),taskId)&& downloadListener != null){
                downloadListener.onSuccess();
            }
        }

        @Override
        public void onError(DownloadTask task, int errorCode, String errorMsg) {
            if(userTriggerDownload){
                Toast.makeText(getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Children are inflated on the first attach. A task id set earlier is kept in taskId and
        // passed on next.
        if (progressView == null) {
            // Inflating with attachToRoot true adds the children straight to this layout. The null
            // check stops a later attach from inflating them a second time.
            LayoutInflater.from(getContext()).inflate(R.layout.view_sticker_download_process,this,true);
            progressView = findViewById(R.id.progress_view);
        }

        progressView.setTaskId(taskId);
        // The button is looked up again on every attach; on the first attach it exists only after
        // the inflation above.
        controlButton = findViewById(R.id.control_btn);
        controlButton.setOnClickListener(this);

        ResDownloadManager.getInstance().addListener(downloadCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(downloadCallback);
    }

    public void setUserTriggerDownload(boolean triggerDownload){
        userTriggerDownload=triggerDownload;
    }

    public void setTaskId(String taskId){
        this.taskId=taskId;
        if(progressView!=null){
            progressView.setTaskId(taskId);
        }
    }


    @Override
    public void onClick(View v) {
        if(v==controlButton){
            // The cancel request is sent before the owner's onAction runs.
            ResDownloadManager.getInstance().cancelDownload(taskId);
            if(downloadListener!=null){
                downloadListener.onAction();
            }
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener=listener;
    }


    /**
     * Callbacks to the owner: onAction after the control button cancels the task, and onSuccess
     * when taskId finishes.
     */
    public interface DownloadListener{
        void onAction();
        void onSuccess();
    }


}
