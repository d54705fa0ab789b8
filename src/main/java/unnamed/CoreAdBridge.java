/*
 * Passes each AdBridge call on to CoreAdController when that class can be loaded, and otherwise
 * does nothing, returns false, or returns a limit of 80.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import com.st.core.CoreAdController;

public class CoreAdBridge implements AdBridge {

    @Override
    public void start(Context context, Application application) {
        if (isSdkPresent()) {
            CoreAdController.startAd(context, application);
        }
    }

    @Override
    public void forceFinish() {
        if (isSdkPresent()) {
            CoreAdController.setForceFinish();
        }
    }

    @Override
    public boolean isInBackground(Context context) {
        if (isSdkPresent()) {
            return CoreAdController.isAppIsInBackground(context);
        }
        return false;
    }

    @Override
    public boolean shouldCountStep() {
        return isSdkPresent() && CoreAdController.needStatisticStep();
    }

    @Override
    public int getLimitCount() {
        if (isSdkPresent()) {
            return CoreAdController.getLimitCount();
        }
        return 80;
    }

    /**
     * Presence-check result shared by all instances; null means not checked yet.
     */
    static Boolean sdkAvailable;

    private boolean isSdkPresent() {
        if (sdkAvailable != null) {
            return sdkAvailable;
        }
        boolean result = false;
        try {
            // Presence is tested by loading and instantiating the class by name. Access or
            // instantiation errors are printed and leave the result false, and that result is
            // cached, so the check is not retried.
            Class.forName("com.st.core.CoreAdController").newInstance();
            result = true;
        } catch (ClassNotFoundException e) {
            // Controller class not available: treated as absent.
            result = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        sdkAvailable = result;
        return sdkAvailable;
    }

    public static AdBridge create() {
        return new CoreAdBridge();
    }
}
