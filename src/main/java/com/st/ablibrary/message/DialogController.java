/*
 * A singleton that reads a dialog config id from the app config's "message" object when init runs.
 * If the id is positive, it registers with ConfigCenter for that key. On each change of that key
 * it fetches a MessageDialogBean, stamps the id on it and reports a request event. The id is never
 * part of the parsed JSON.
 */
package com.st.ablibrary.message;

import android.content.Context;

import com.snail.utilsdk.ConfigUtils;

import org.json.JSONObject;

import unnamed.ConfigCenter;
import unnamed.ListenerHolder;

public class DialogController implements ListenerHolder.ChangeListener {
    private static volatile DialogController instance;
    public int dialogId = 0;

    public static DialogController getInstance() {
        if (instance == null) {
            synchronized (DialogController.class) {
                if (instance == null) {
                    instance = new DialogController();
                }
            }
        }
        return instance;
    }


    @Override
    public void onChanged(int key, boolean fireChange) {
        if (key == dialogId) {
            MessageDialogBean bean =  ConfigCenter.getInstance().getBean(dialogId, MessageDialogBean.class);
            if (bean == null) {
                return;
            }
            bean.dialogId = dialogId;

            // Reports only when the change was not flagged as fired; a null bean has already ended
            // the call above.
            if (fireChange == false) {
                EventReporter.report("fupdate_req_s",""+bean.dialogId, bean.configureId, bean.userTraceId, bean.getGaId());
            }
        }
    }

    public void init(Context context) {
        JSONObject json = ConfigUtils.getConfig(context);
        if (json != null) {
            JSONObject message = json.optJSONObject("message");
            if (message != null) {
                // A missing config or "message" object leaves dialogId at its previous value, 0 at
                // first.
                dialogId = message.optInt("dialog", 0);
            }
        }

        // With a missing or non-positive id nothing is registered, so ConfigCenter holds no
        // listener for this controller.
        if (dialogId > 0) {
            ConfigCenter.getInstance().register(dialogId, this, true);
        }
    }
}
