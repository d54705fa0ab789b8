/*
 * Shows the consent dialog, which has policy text with five tappable links and accept and decline
 * buttons. The constructor inflates the layout at full width and wires the views. show() records a
 * display event only while the host activity is alive. Accepting grants data use and permissions
 * through GdprManager and marks the policy shown. Declining opens a WarningDialog whose buttons
 * make the final choice, and both of its paths mark the policy shown. Back presses and outside
 * touches do nothing, so only a button closes the dialog.
 */
package com.st.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.gdpr.R;

public class GdprDialog extends Dialog implements View.OnClickListener {
    private Activity activity;

    private TextView policyText;

    public GdprDialog(Activity context) {
        super(context, R.style.TransparentDialog);
        this.activity = context;
        setContentView(R.layout.layout_dialog_gdpr);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        policyText = (TextView) findViewById(R.id.policy_tv);

        String policyDate = getContext().getString(R.string.gdpr_policy_date);
        String ownString = getContext().getString(R.string.gdpr_own_policy);
        String mopubString = getContext().getString(R.string.gdpr_mopub);
        String mopubPartnersString = getContext().getString(R.string.gdpr_partners);
        String mopubPolicyString = getContext().getString(R.string.gdpr_mopub_policy);
        String othersString = getContext().getString(R.string.gdpr_other_policy);

        int color = getContext().getResources().getColor(R.color.gdpr_privacy_text_link_color);

        // The date string is a format pattern whose placeholders receive the five link labels in
        // this order; the same label strings are then searched for in the result to place the
        // links.
        String content = String.format(policyDate, ownString, mopubString, mopubPartnersString, mopubPolicyString, othersString);

        SpannableString spannableString = new SpannableString(content);

        // Every link opens its page and records the same gdpr_agree_c event, so the event does not
        // say which link was tapped.
        applyLinkSpan(spannableString, ownString, color, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GdprManager.openOwnPolicy(getContext());
                EventTracker.trackEvent("gdpr_agree_c");
            }
        });

        applyLinkSpan(spannableString, mopubString, color, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GdprManager.openMopub(getContext());
                EventTracker.trackEvent("gdpr_agree_c");
            }
        });

        applyLinkSpan(spannableString, mopubPartnersString, color, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GdprManager.openMopubPartners(getContext());
                EventTracker.trackEvent("gdpr_agree_c");
            }
        });

        applyLinkSpan(spannableString, mopubPolicyString, color, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GdprManager.openMopubPolicy(getContext());
                EventTracker.trackEvent("gdpr_agree_c");
            }
        });

        applyLinkSpan(spannableString, othersString, color, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GdprManager.openOtherPolicy(getContext());
                EventTracker.trackEvent("gdpr_agree_c");
            }
        });

        policyText.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not respond to
        // taps.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
    }

    /**
     * Finds the first occurrence of key in the formatted text and puts an underline, the click
     * handler and the colour on that same range. Example: in "Read Terms now" with key "Terms",
     * start is 5 and end is 10. The exclusive flags keep the spans from growing when text is
     * inserted at either edge.
     */
    private void applyLinkSpan(SpannableString spannableString, String key, int color, Object span) {
        String string = spannableString.toString();
        int start = string.indexOf(key);
        int end = start + key.length();

        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        EventTracker.trackEvent("gdpr_agree_f");
        super.show();
    }

    @Override
    public void onBackPressed() {
        //disable backkey
    }

    @Override
    public void onClick(View v) {
        // Decline stores no choice itself; the warning dialog opened first decides, and this
        // dialog closes beneath it.
        if (v.getId() == R.id.btn_no) {
            showWarningDialog();
            dismiss();
            EventTracker.trackEvent("gdpr_agree_no");
        } else if (v.getId() == R.id.btn_yes) {
            // Accept persists both grants, which also notifies the base SDK's consent provider. It
            // then sets policyShown, so showConsentIfNeeded will not open this dialog again.
            dismiss();
            GdprManager.setDataGranted(true);
            GdprManager.setPermissionGranted(true);
            GdprManager.setPolicyShown(true);
            EventTracker.trackEvent("gdpr_agree_yes");
        }
    }

    private void showWarningDialog() {
        if (activity.isFinishing()) {
            return;
        }
        WarningDialog dialog = new WarningDialog(activity, R.layout.layout_dialog_gdpr_waring);
        // Confirming in the warning reverses the decline and grants everything, the same result as
        // the accept button.
        dialog.setYesButton(R.string.gdpr_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GdprManager.setDataGranted(true);
                GdprManager.setPermissionGranted(true);
                GdprManager.setPolicyShown(true);
                EventTracker.trackEvent("gdpr_tips_yes");
            }
        });
        dialog.setNoButton(R.string.gdpr_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling keeps consent refused but still marks the policy shown, so the dialog
                // does not come back on later launches.
                GdprManager.setDataGranted(false);
                GdprManager.setPermissionGranted(false);
                GdprManager.setPolicyShown(true);
                EventTracker.trackEvent("gdpr_tips_no");
            }
        });
        dialog.show();
        // Recorded after show(), so it fires even when show() returned early because the activity
        // was finishing.
        EventTracker.trackEvent("gdpr_tips_f");
    }
}
