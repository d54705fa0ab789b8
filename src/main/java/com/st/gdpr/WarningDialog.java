/*
 * Shows a confirmation dialog over an activity, using a layout chosen by the caller that is
 * expected to hold btn_yes and btn_no, plus dialog_desc when a description is set. Callers set the
 * texts and listeners, then call show(). A button tap runs the matching listener and then
 * dismisses the dialog. Back presses and outside touches are ignored, so one of the two buttons is
 * the only way out.
 */
package com.st.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.administrator.gdpr.R;

public class WarningDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private TextView descText;
    private Button yesButton;
    private Button noButton;

    private View.OnClickListener yesListener;
    private View.OnClickListener noListener;

    public WarningDialog(Activity context, int contentView) {
        super(context, R.style.TransparentDialog);
        this.activity = context;
        setContentView(contentView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        descText = (TextView) findViewById(R.id.dialog_desc);
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    public void setDescription(int description) {
        // Zero or negative ids are ignored and the text from the layout stays; the same rule
        // applies to the button labels.
        if (description > 0) {
            descText.setText(description);
        }
    }

    public void setYesButton(int textId, View.OnClickListener listener) {
        if (textId > 0) {
            yesButton.setText(textId);
        }
        yesListener = listener;
    }

    public void setNoButton(int textId, View.OnClickListener listener) {
        if (textId > 0) {
            noButton.setText(textId);
        }
        noListener = listener;
    }

    @Override
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void onBackPressed() {
        //disable backkey
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_yes) {
            // A null listener is allowed, and the button then only dismisses. The listener runs
            // before dismiss, while the dialog is still showing.
            if (yesListener != null) {
                yesListener.onClick(v);
            }
            dismiss();
        } else if (v.getId() == R.id.btn_no) {
            if (noListener != null) {
                noListener.onClick(v);
            }
            dismiss();
        }
    }
}
