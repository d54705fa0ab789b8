package com.module.store.view;

import android.content.Context;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.snail.utilsdk.Navigator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.ConfirmDialog;

/**
 * Tells the user that a store resource needs a newer version of the app, and offers the app's
 * page in the store to update it.
 */
public class VersionTipDialog extends ConfirmDialog {

    public VersionTipDialog(final Context context) {
        super(context);
        setTitle(R.string.dialog_title);
        setMessage(R.string.store_version_tip);
        setNegativeButton(R.string.store_version_tip_cancel, null);
        setPositiveButton(R.string.store_version_tip_update, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                // The package name of the running app, so the link opens this app's own store
                // page.
                Navigator.open(context, "market://details?id=" + context.getPackageName(), true);
                return Unit.INSTANCE;
            }
        });
    }
}
