package unnamed;

import android.content.Context;

import com.module.AppApplication;
import com.st.ablibrary.message.DialogController;
import com.st.ablibrary.message.MessageController;

/**
 * Starts what the app runs in the background: the remote config fetch and the message checks that
 * hang on it. Statistics must already be running (their events are reported through it).
 */
public class ServiceStarter {

    public static void start() {
        Context context = AppApplication.getAppContext();
        // The config center is set up before the two controllers, whose checks depend on the
        // remote config.
        ConfigCenter.getInstance().init(context);
        MessageController.getInstance().init(context);
        DialogController.getInstance().init(context);
    }
}
