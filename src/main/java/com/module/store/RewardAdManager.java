/*
 * Shows reward ads through AdManager and remembers which packages the user has earned.
 * showRewardAdForPkg stores the package in pendingPackage and passes this object as the ad's
 * listener. onStateChanged then saves that package to preferences when the flag is true and
 * reports the result to every registered RewardListener. pendingPackage is a single field, so a
 * newer request replaces the package reported for an earlier one.
 */
package com.module.store;

import android.app.Activity;

import com.library.utils.AppPreferences;
import com.module.AppApplication;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AdManager;
import unnamed.PlayerStateListener;
import unnamed.RewardBuilder;

public class RewardAdManager implements PlayerStateListener {
    private static RewardAdManager instance;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while onStateChanged is iterating.
     */
    private CopyOnWriteArrayList<RewardAdManager.RewardListener> listeners = new CopyOnWriteArrayList<>();
    private String pendingPackage;

    public static synchronized RewardAdManager getInstance() {
        if (instance == null) {
            instance = new RewardAdManager();
        }

        return instance;
    }

    /**
     * A package counts as rewarded when its name occurs anywhere in the stored string; with the
     * empty default, any non-empty name gives false.
     */
    public boolean isRewarded(String pkg) {
        if (pkg == null) {
            return false;
        } else {
            String list = AppPreferences.getStringWithDefault(AppApplication.getAppContext(), "REWARDED_PKG", "");
            return list.contains(pkg);
        }
    }

    // Rewarded package names are kept concatenated in a single preference string
    private void saveRewardedPackage(String pkg) {
        // Null and already present names are skipped, so each name is appended at most once.
        if (pkg == null) {
            return;
        }
        if (isRewarded(pkg)) {
            return;
        }

        String list = AppPreferences.getStringWithDefault(AppApplication.getAppContext(), "REWARDED_PKG", "");
        list = list + pkg;

        AppPreferences.putString(AppApplication.getAppContext(), "REWARDED_PKG", list);
    }

    public void showRewardAd(Activity activity) {
        AdManager.getInstance().showAd(1010, activity);
    }

    /**
     * Starts loading the reward ad in time for the user's tap, unless one is waiting already.
     */
    public void preloadAd(Activity activity) {
        AdManager.getInstance().hasAd(1010, activity);
    }

    public void showRewardAdForPkg(Activity activity, String pkg) {
        // Set before showing the ad so the later onStateChanged call can report which package it
        // was for.
        pendingPackage = pkg;
        AdManager.getInstance().showAd(1010, activity, this);
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onStateChanged(RewardBuilder player, boolean stateChanged) {
        // Only a true flag is persisted, but listeners are told in both cases, with the flag
        // passed on as success.
        if (stateChanged) {
            this.saveRewardedPackage(pendingPackage);
        }

        for (RewardAdManager.RewardListener listener : listeners) {
            listener.onRewardResult(pendingPackage, stateChanged);
        }
    }

    public void addListener(RewardAdManager.RewardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RewardAdManager.RewardListener listener) {
        listeners.remove(listener);
    }

    public interface RewardListener {
        void onRewardResult(String pkg, boolean success);
    }
}
