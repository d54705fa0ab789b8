/*
 * Shows the privacy settings screen, with two toggles for data use and permissions, links to the
 * app's own and third-party policy pages, and a back button. start() and startFullscreen() pass a
 * fullscreen extra that picks one of two layouts in onCreate. The toggles read their first state
 * from GdprManager. Switching one on saves at once; switching one off first asks for confirmation
 * in a WarningDialog and saves only if confirmed. Link taps open the page through GdprManager and
 * record which one was tapped.
 */
package com.st.gdpr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.administrator.gdpr.R;

public class PrivacyActivity extends Activity implements View.OnClickListener {


    /**
     * Read from the intent in onCreate; false when the extra is absent.
     */
    private boolean fullscreen = false;

    public static void start(Activity activity) {
        startFullscreen(activity, false);
    }

    /**
     * @param fullscreen whether to use the fullscreen layout
     */
    public static void startFullscreen(Activity activity, boolean fullscreen) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra("fullscreen", fullscreen);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            fullscreen = getIntent().getBooleanExtra("fullscreen", false);
        }

        int layoutid = fullscreen ? R.layout.layout_privacy_fullscreen : R.layout.layout_privacy;

        setContentView(layoutid);

        setupViews();
    }

    private void setupViews() {

        // The data section is hidden when consent is not required; the permission toggle stays
        // visible either way.
        findViewById(R.id.data_parent).setVisibility(GdprManager.isGdprRequired() ? View.VISIBLE : View.GONE);
        findViewById(R.id.data_title_tv).setVisibility(GdprManager.isGdprRequired() ? View.VISIBLE : View.GONE);
        findViewById(R.id.data_title_line).setVisibility(GdprManager.isGdprRequired() ? View.VISIBLE : View.GONE);

        findViewById(R.id.data_img).setOnClickListener(this);
        // A selected view stands for "on", so the icon state mirrors the stored grant.
        findViewById(R.id.data_img).setSelected(GdprManager.isDataGranted());

        findViewById(R.id.permission_img).setOnClickListener(this);
        findViewById(R.id.permission_img).setSelected(GdprManager.isPermissionGranted());

        findViewById(R.id.how_own_use_data).setOnClickListener(this);
        findViewById(R.id.how_google_use_data).setOnClickListener(this);
        findViewById(R.id.how_facebook_use_data).setOnClickListener(this);
        findViewById(R.id.how_mopub_use_data).setOnClickListener(this);
        findViewById(R.id.how_af_use_data).setOnClickListener(this);

        findViewById(R.id.back_img).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.data_img) {
            // Logged before anything changes, so the reported style is the state from before this
            // tap.
            EventTracker.trackPrivacySwitch(v.isSelected());
            // Turning off needs confirmation: the view stays selected unless the yes button runs,
            // and cancel leaves both the view and the stored grant unchanged.
            if (v.isSelected()) {
                WarningDialog dialog = new WarningDialog(PrivacyActivity.this, R.layout.layout_dialog_gdpr_tip);
                dialog.setDescription(R.string.gdpr_data_tip);
                dialog.setYesButton(R.string.gdpr_sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The final parameter v lets this listener update the toggle that was
                        // tapped.
                        v.setSelected(false);
                        GdprManager.setDataGranted(false);
                        EventTracker.trackEvent("privacy_tips_yes");
                    }
                });
                dialog.setNoButton(R.string.gdpr_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventTracker.trackEvent("privacy_tips_no");
                    }
                });
                dialog.show();
                EventTracker.trackEvent("privacy_tips_f");
            } else {
                // Turning on needs no confirmation: the stored grant changes first, then the icon.
                GdprManager.setDataGranted(true);
                v.setSelected(true);
            }
        } else if (id == R.id.permission_img) {
            // Same confirm-before-off flow as the data toggle, using the permission tip text.
            if (v.isSelected()) {
                WarningDialog dialog = new WarningDialog(PrivacyActivity.this, R.layout.layout_dialog_gdpr_tip);
                dialog.setDescription(R.string.gdpr_pemissino_tip);
                dialog.setYesButton(R.string.gdpr_sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        v.setSelected(false);
                        GdprManager.setPermissionGranted(false);
                    }
                });
                dialog.setNoButton(R.string.gdpr_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventTracker.trackEvent("privacy_tips_no");
                    }
                });
                dialog.show();
            } else {
                GdprManager.setPermissionGranted(true);
                v.setSelected(true);
            }
        } else if (id == R.id.how_own_use_data) {
            // Each link opens a policy page, then records a privacy_c event whose style names the
            // page.
            GdprManager.openOwnPolicy(this);
            EventTracker.trackPrivacyClick("own");
        } else if (id == R.id.how_google_use_data) {
            GdprManager.openGooglePolicy(this);
            EventTracker.trackPrivacyClick("google");
        } else if (id == R.id.how_facebook_use_data) {
            GdprManager.openFacebookPolicy(this);
            EventTracker.trackPrivacyClick("facebook");
        } else if (id == R.id.how_mopub_use_data) {
            GdprManager.openMopubPolicy(this);
            EventTracker.trackPrivacyClick("mopub");
        } else if (id == R.id.how_af_use_data) {
            GdprManager.openAppsFlyerPolicy(this);
            EventTracker.trackPrivacyClick("appsflyer");
        } else if (id == R.id.back_img) {
            // Closing only returns to the caller; each toggle already saved its grant when it
            // changed, so nothing is pending.
            finish();
        }

    }

}
